/*
 * Favorites screen with two tabs, a plain list and a picture list, each shown as a fragment in the
 * content area. btn_click keeps the selected tab in m_Oldclick and either swaps fragments at once
 * through changePart or, with animation on, hands off to startSlip with that tab's move view. Pink
 * marks the tab being left and white the tab now selected.
 */
package com.renranix.taiyuannews.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ellavel.fragment.ListFragment;
import com.ellavel.setting.AbsFavoritesActivity;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.fragment.TestListFragment;
import com.renranix.taiyuannews.fragment.TestPicListFragment;

public class FavoritesActivity extends AbsFavoritesActivity {

	ListFragment m_list_frag_1;
	ListFragment m_list_frag_2;

	@Override
	public void beginCreate() {
		setHasAnimation(true);
		// Selects the first tab at start; m_Oldclick is still null then, so no old tab is
		// recolored.
		btn_click(findViewById(R.id.main_part1));
	}

	@Override
	public void btn_click(View current_view) {
		if (m_Oldclick != null) {
			// A second tap on the current tab does nothing.
			if (m_Oldclick.getId() == current_view.getId()) {
				return;
			}
			if (m_Oldclick.getId() == R.id.main_part1) {
				m_Oldclick.setTextColor(this.getResources().getColor(R.color.pink));
			} else if (m_Oldclick.getId() == R.id.main_part2) {
				m_Oldclick.setTextColor(this.getResources().getColor(R.color.pink));
			}
		}
		m_Oldclick = (TextView) current_view;
		if (!hasAnimation) {
			changePart(current_view, getSupportFragmentManager());
		} else {
			if (current_view.getId() == R.id.main_part1) {
				startSlip(current_view, m_MoveView[0]);
			} else if (current_view.getId() == R.id.main_part2) {
				startSlip(current_view, m_MoveView[1]);
			}
		}
	}
	

	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (current_view.getId() == R.id.main_part1) {
			m_Oldclick.setTextColor(this.getResources().getColor(R.color.white));
			// Fragments are made once and kept in fields, so switching back reuses the same
			// instance; the old fragment is removed before the new one is added, leaving one in
			// content.
			if (m_list_frag_1 == null) {
				m_list_frag_1 = TestListFragment.newInstance("AbsFavoritesActivitylistitemfa");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {
			m_Oldclick.setTextColor(this.getResources().getColor(R.color.white));
			fragmentTransaction = fragmentManager.beginTransaction();
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = TestPicListFragment.newInstance("AbsFavoritesActivitylistitempicfa");
				// The picture list gets its own layout before it is first shown.
				m_list_frag_2.setLayoutResource(R.layout.main_list_pic);
			}
			frag = m_list_frag_2;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		}
	}
	
	

}
