/*
 * Drives a five-tab main screen where each tab image swaps the fragment in R.id.content and
 * switches its own icon between the _n and _h drawables. onClick filters each click and resets the
 * previous tab's icon. It then either calls changePart at once or, when hasAnimation is set,
 * starts a slide on that tab's indicator view. changePart reuses a fragment found by tag or cached
 * in a field, removes the current frag and adds the new one in a transaction. The fifth tab needs
 * a "qq" weibo binding read from db: an unbound user is offered the binding screen, and onResume
 * reopens that tab once binding has succeeded.
 */
package com.renranix.taiyuannews.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.ellavel.fragment.ListFragment;
import com.ellavel.ui.AbsMainActivity;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.fragment.HomeFragment;
import com.renranix.taiyuannews.fragment.TestListFragment;
import com.renranix.taiyuannews.fragment.TestPicListFragment;
import com.renranix.taiyuannews.fragment.TestWeiboListFragment;
import com.utils.FinalVariable;
import com.utils.cache.PerfHelper;

public class MainActivity extends AbsMainActivity implements View.OnClickListener {

	/**
	 * Currently selected tab image, null until the first tab is chosen; changePart sets its _h
	 * drawable through this field, so it must be assigned before changePart runs.
	 */
	ImageView m_Oldclick;
	HomeFragment m_list_frag_1;
	ListFragment m_list_frag_2, m_list_frag_3, m_list_frag_4, m_list_frag_5,
			m_list_frag_6, m_list_frag_7;
	/**
	 * Result of the latest findFragmentByTag lookup in changePart; when non-null, that fragment is
	 * reused instead of a new one being built.
	 */
	Fragment findresult = null;
	/**
	 * Base address for the binding page; onClick appends the user id from set_user and sname qq
	 * before passing it to WeiboBangdingActivity.
	 */
	static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid="
			+ FinalVariable.pid + "&cid=" + "3";
	/**
	 * 微博的绑定 bing 绑定标记（1）
	 */
	boolean flag;
	/**
	 * -1 when idle, 1 after the user picked the binding item in the tab 5 dialog; onResume acts on
	 * 1 and then resets it, so the reopen happens at most once per return.
	 */
	int mark = -1;

	/**
	 * Opens SettingActivity; it has the public void (View) signature that layout onClick handlers
	 * use.
	 */
	public void setting(View v) {
		Intent settting = new Intent();
		settting.setClass(this, SettingActivity.class);
		startActivity(settting);
	}

	@Override
	public void beginCreate() {
		sethasHome(false);
		findViewById(R.id.main_part1).setOnClickListener(this);
		findViewById(R.id.main_part2).setOnClickListener(this);
		findViewById(R.id.main_part3).setOnClickListener(this);
		findViewById(R.id.main_part4).setOnClickListener(this);
		findViewById(R.id.main_part5).setOnClickListener(this);
		flag = db.select_wb_bindmark("qq");
		PerfHelper.setInfo("wbbd", flag); // 如果是重新开启应用，需要onResume中判断，是否需要调出绑定说明，或判断绑定数目值将进入绑定页面
		// A recreated activity gets its last fragment back in R.id.content; as frag, the click
		// below removes it instead of stacking a new one on it.
		frag = getSupportFragmentManager().findFragmentById(R.id.content);
		// Simulates a click on the tab the intent's "type" names (the first tab by default) so a
		// fragment is shown at startup.
		onClick(findViewById(getIntent().getIntExtra("type", R.id.main_part1)));

		// The base beginCreate runs only after the starting tab has been chosen and its fragment
		// added.
		super.beginCreate();
	}

	@Override
	public ImageView[] initMoveView(int sum) {
		// sum must be at least 5 or the fixed writes below throw ArrayIndexOutOfBoundsException,
		// and any slots past index 4 stay null. Index order follows main_part1 to main_part5,
		// which onClick relies on when it picks the indicator for a tab.
		ImageView[] m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) findViewById(R.id.main_part3_move);
		m_MoveView[3] = (ImageView) findViewById(R.id.main_part4_move);
		m_MoveView[4] = (ImageView) findViewById(R.id.main_part5_move);
		return m_MoveView;
	}

	@Override
	public void dothings(View current_view) {
	}

	@Override
	public void onClick(View current_view) {
		// The binding is read from db on every tap of tab 5, so a binding made elsewhere takes
		// effect without a restart; while the dialog shows, m_Oldclick and the shown fragment stay
		// unchanged.
		if (current_view.getId() == R.id.main_part5
				&& !db.select_wb_bindmark("qq")) {
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("此栏目需要绑定腾讯微博才能阅览")
					.setItems(new String[] { "绑定腾讯微博" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Records that binding was started from this dialog, so
									// onResume can reopen tab 5 if the binding succeeded.
									mark = 1;
									Intent i = new Intent();
									i.setClass(MainActivity.this,
											WeiboBangdingActivity.class);
									// The page address is pushbind plus the saved user id and
									// sname qq; for user 42 the appended part is &uid=42&sname=qq.
									i.putExtra("m_mainurl", pushbind + "&uid="
											+ PerfHelper.getStringData("set_user")
											+ "&sname=" + "qq");
									i.putExtra("sname", "qq");
									MainActivity.this.startActivity(i);
								}
							}).setNegativeButton("取消", null).show();

		} else {
			// Tapping the already selected tab returns early, so no fragment is rebuilt; any other
			// tap sets the old tab's icon back to its _n drawable.
			if (m_Oldclick != null) {
				if (m_Oldclick.getId() == current_view.getId()) {
					return;
				} else if (m_Oldclick.getId() == R.id.main_part1) {
					m_Oldclick.setImageResource(R.drawable.main_part_1_n);
				} else if (m_Oldclick.getId() == R.id.main_part2) {
					m_Oldclick.setImageResource(R.drawable.main_part_2_n);
				} else if (m_Oldclick.getId() == R.id.main_part3) {
					m_Oldclick.setImageResource(R.drawable.main_part_3_n);
				} else if (m_Oldclick.getId() == R.id.main_part4) {
					m_Oldclick.setImageResource(R.drawable.main_part_4_n);
				} else if (m_Oldclick.getId() == R.id.main_part5) {
					m_Oldclick.setImageResource(R.drawable.main_part_5_n);
				}
			}
			// The cast requires each tab view to be an ImageView, and storing it here comes before
			// changePart, which highlights it.
			m_Oldclick = (ImageView) current_view;
			if (!hasAnimation) {
				changePart(current_view, getSupportFragmentManager());
			} else {
				// With animation on, startSlip gets the indicator view at the same index
				// initMoveView used for that tab.
				if (current_view.getId() == R.id.main_part1) {
					startSlip(current_view, m_MoveView[0]);
				} else if (current_view.getId() == R.id.main_part2) {
					startSlip(current_view, m_MoveView[1]);
				} else if (current_view.getId() == R.id.main_part3) {
					startSlip(current_view, m_MoveView[2]);
				} else if (current_view.getId() == R.id.main_part4) {
					startSlip(current_view, m_MoveView[3]);
				} else if (current_view.getId() == R.id.main_part5) {
					startSlip(current_view, m_MoveView[4]);
				}
			}
		}
	}

	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction;
		// Each branch finds a fragment by tag, else reuses the field's cached one, else creates
		// it; for example, the first tap on tab 2 builds TestListFragment.newInstance("126") and
		// later taps reuse that same instance.
		fragmentTransaction = fragmentManager.beginTransaction();
		if (current_view.getId() == R.id.main_part1) {
			m_Oldclick.setImageResource(R.drawable.main_part_1_h);
			findresult = fragmentManager
					.findFragmentByTag("2131361937");
			if (findresult != null) {
				m_list_frag_1 = (HomeFragment) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = HomeFragment.newInstance_2();
			}
			// Removing the current frag before adding keeps a single fragment in R.id.content;
			// when frag is null on a fresh start, only the add happens.
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			// frag is updated before the add so that the next tab switch removes this fragment.
			frag = m_list_frag_1;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {
			m_Oldclick.setImageResource(R.drawable.main_part_2_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager
					.findFragmentByTag("2131361939");
			if (findresult != null) {
				m_list_frag_2 = (TestListFragment) findresult;
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = TestListFragment.newInstance("126");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part3) {
			m_Oldclick.setImageResource(R.drawable.main_part_3_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager
					.findFragmentByTag("2131361939");
			if (findresult != null) {
				m_list_frag_3 = (TestListFragment) findresult;
			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = TestListFragment.newInstance("87");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_3;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part4) {
			m_Oldclick.setImageResource(R.drawable.main_part_4_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager
					.findFragmentByTag("2131361939");
			if (findresult != null) {
				m_list_frag_4 = (TestListFragment) findresult;
			}
			if (m_list_frag_4 == null) {
				m_list_frag_4 = TestPicListFragment.newInstance("shijue");
				// Tab 4's fragment is built as TestPicListFragment with the main_list_pic layout,
				// and that layout is set only when it is created, not when it is reused.
				m_list_frag_4.setLayoutResource(R.layout.main_list_pic);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_4;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part5) {
			m_Oldclick.setImageResource(R.drawable.main_part_5_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager
					.findFragmentByTag("2131361940");
			if (findresult != null) {
				m_list_frag_5 = (TestWeiboListFragment) findresult;
			}
			if (m_list_frag_5 == null) {
				m_list_frag_5 = TestWeiboListFragment.newInstance("tynewskuaibao");
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_5;
			// Only the tab 5 branch adds its fragment with a tag.
			fragmentTransaction.add(R.id.content, frag,
					"2131361941");
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onResume() {
		// wbbd holds the bind state saved in beginCreate. Tab 5 is reopened only when that state
		// differs from db, db now reports a binding, and mark is 1; for example, saved false, db
		// true and mark 1 triggers onClick on tab 5.
		boolean marks = PerfHelper.getBooleanData("wbbd");
		if ((marks != db.select_wb_bindmark("qq"))
				&& db.select_wb_bindmark("qq") && mark == 1) {
			onClick(findViewById(R.id.main_part5));
		}
		// Reset on every resume so that a later return without a new bind request never reopens
		// tab 5.
		mark = -1;
		super.onResume();
	}
	
}
