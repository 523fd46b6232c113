package com.ellavel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.R;
import com.ellavel.ui.AbsImageDetailActivity;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.zoom.GestureImageView;
import com.utils.Utils;
import com.utils.cache.ImageWorker;

/**
 * This fragment will populate the children of the ViewPager from
 * {@link AbsImageDetailActivity}.
 */
public class ImageDetailFragment extends Fragment {
	/**
	 * The key holds the image number, not a resource id.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";
	private int mImageNum;
	private GestureImageView mImageView;
	private ImageWorker mImageWorker;
	private ImageDetailViewPager mPager;
	private AbsImageDetailActivity mActivity;

	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * number.
	 * 
	 * @param imageNum
	 *            The image number within the containing ViewPager of
	 *            {@link AbsImageDetailActivity}.
	 * @return A new instance of ImageDetailFragment with imageNum extras
	 *         initialized.
	 */

	public static ImageDetailFragment newInstance(int imageNum,
			ImageDetailViewPager pager, AbsImageDetailActivity activity) {

		// The pager and activity are kept only as fields; the image number is the only thing put
		// in the arguments bundle.
		final ImageDetailFragment f = new ImageDetailFragment(pager, activity);
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);

		return f;
	}

	/**
	 * The system re-creates a fragment (rotation, process restore) through this empty constructor.
	 */
	public ImageDetailFragment() {
	}

	public ImageDetailFragment(ImageDetailViewPager pager,
			AbsImageDetailActivity activity) {
		mPager = pager;
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 when the fragment has no arguments.
		mImageNum = getArguments() != null ? getArguments().getInt(
				IMAGE_DATA_EXTRA) : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and locate the main ImageView
		final View v = inflater.inflate(R.layout.draw_detail_fragment,
				container, false);

		mImageView = (GestureImageView) v.findViewById(R.id.imageView);
		// A re-created fragment takes the pager it is shown in and its activity.
		if (mPager == null) {
			mPager = (ImageDetailViewPager) container;
			mActivity = (AbsImageDetailActivity) getActivity();
		}
		// register pageView
		mImageView.setViewPager(mPager);
		// Page changes from gestures on the image are reported to the activity.
		mImageView.setOnPageChangeCallback(mActivity);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Images load only when the host is an AbsImageDetailActivity. Its worker resolves the
		// image from the number.
		if (AbsImageDetailActivity.class.isInstance(getActivity())) {
			mImageWorker = ((AbsImageDetailActivity)getActivity()).getImageWorker();
			
			mImageWorker.loadImage(mImageNum, mImageView);
		}

		// Pass clicks on the ImageView to the parent activity to handle
		if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
			// Clicks are forwarded only on devices with an action bar.
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	/**
	 * Cancels the image download process.
	 */
	public void cancelWork() {
		// After this call the fragment no longer holds an image view. Call it only once, and only
		// after onCreateView.
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView = null;
	}

}
