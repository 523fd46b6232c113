/*
 * Shows pictures as a list where each row is one Pictorial whose piclist holds the pictures placed
 * side by side, with up to size (2) per row. getDataFromDB and getDataFromNet each ask for
 * count*size PicItems, and PictorialOperate.packing, given that list and size, returns the row
 * list. onfindView sizes each cell from the phone width in PerfHelper, so it has to run before any
 * row is drawn. getListItemview builds a LinearLayout per row and caches its cells in a hold tag.
 * Tapping a picture rebuilds ShareApplication.draw_items from every loaded row and opens
 * ImageDetailActivity at that picture.
 */
package com.renranix.taiyuannews.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.renranix.taiyuannews.R;
import com.renranix.taiyuannews.ui.ImageDetailActivity;
import com.utils.Urls;
import com.utils.cache.PerfHelper;
import com.utils.cache.PictorialOperate;

import java.util.ArrayList;

public class TestPicListFragment extends ListFragment<Pictorial> {
	static class Viewitem{
		ImageView image;
		TextView text;
	}
	
	/**
	 * Set as the row view's tag; vs[i] is the cell for piclist.get(i), matched by index.
	 */
	static class hold{
		public Viewitem[] vs ;
		
	}
	
	/**
	 * 图片的宽，高参数
	 */
	LinearLayout.LayoutParams fra_param;
	/**
	 * Size of each cell's image_background frame.
	 */
	LinearLayout.LayoutParams lin_param;
	/**
	 * Size of each cell inside the row: width phone_w/size, height 254/720 of phone_w.
	 */
	android.widget.AbsListView.LayoutParams list_param;
	
	private static final String KEY_CONTENT = "TestPicListFragment:parttype";
	
	public static ListFragment<Pictorial> newInstance(String type) {
        TestPicListFragment tf = new TestPicListFragment();
        tf.init(type);
        return tf;
    }
    	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null ) {
			if(savedInstanceState.containsKey(KEY_CONTENT)){
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	Drawable defaultimage;
	View listhead;
	@Override
	public void onfindView(View view) {
		getResources();
		
		setSecond(false);
		// Multiplying before dividing keeps integer precision; with phone_w 720 and size 2 a cell
		// is 360x254, its background 371x254 and its image 350x232, while with phone_w 1080 the
		// height is 1080*254/720 = 381.
		int itemtotalheight=PerfHelper.getIntData(PerfHelper.phone_w)*254/720;
		list_param = new AbsListView.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w) / size, itemtotalheight);
		
		int lin_param_w = PerfHelper.getIntData(PerfHelper.phone_w) * 371/720;
		int lin_param_h = PerfHelper.getIntData(PerfHelper.phone_w) * 254/720;
		lin_param = new LinearLayout.LayoutParams(lin_param_w, lin_param_h);
		
		int fra_param_w = PerfHelper.getIntData(PerfHelper.phone_w) * 350/720;
		int fra_param_h = PerfHelper.getIntData(PerfHelper.phone_w) * 232/720;
		fra_param = new LinearLayout.LayoutParams(fra_param_w, fra_param_h);
		fra_param.gravity=Gravity.CENTER_HORIZONTAL;
		setsecond_Canscroll(false);
	    // parttype must already be set here, either by init or by the value restored in
	    // onCreateView.
	    if(parttype.startsWith("AbsFavoritesActivity")){
        	setSecond(false);
        }
       count = 6;//每次加载6行
	}
	@Override
	public View addSecondViewItem(part p,int position) {
		TextView v = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}
	@Override
	public void onSecondChange(View current, View oldview,View move) {
		if (current instanceof TextView) {
			// oldview is null on the first selection, so only the new item turns red.
			if(oldview!=null)((TextView) oldview).setTextColor(getResources().getColor(R.color.black));
			((TextView) current).setTextColor(getResources().getColor(R.color.red));
		}
	}
	@Override
	public View getListHeadview(Pictorial item) {
		return null;
	}
	@Override
	public void itemClick(Pictorial item, int position) {
		
	}
    @Override
   	public View getListItemview(View itemView, Pictorial allPictorial, int position) {
    	// This local count is the number of pictures in this row and hides the field count.
    	int count=allPictorial.piclist.size();
    	hold h=null;int i=0;
    	if(itemView!=null){
    		h=(hold) itemView.getTag();
    	}
    	// A row is rebuilt when it has no cached holder, when the holder's cell count differs from
    	// size, or when the row is short; a last row with 1 picture and size 2 is therefore
    	// rebuilt on every bind.
    	if(h==null||(h!=null&&h.vs.length!=size)||count!=size){
    		itemView = new LinearLayout(getActivity());
	    	h=new hold();
	    	h.vs=new Viewitem[count];
	    	
    		for(i=0;i<count;i++){
    			Viewitem vi=new Viewitem();
    	    	View item = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_pic, null);
    	    	item.setLayoutParams(list_param);
    	    	item.findViewById(R.id.image_background).setLayoutParams(lin_param);
    	    	
    	    	vi.image = (ImageView) item.findViewById(R.id.image_icon);
    	    	vi.image.setLayoutParams(fra_param);

    	    	vi.text=(TextView) item.findViewById(R.id.image_text);
    	    	h.vs[i]=vi;
    	    	// clickListener reads the PicItem back from this tag; the bind loop below sets it
    	    	// again because reused rows show other pictures.
    	    	vi.image.setTag(allPictorial.piclist.get(i));
    	    	((LinearLayout)itemView).addView(item);
    	    	vi.image.setOnClickListener(clickListener);
    		}
    		itemView.setTag(h);
    	}
    	for(i=0;i<count;i++){
    		PicItem p=allPictorial.piclist.get(i);
    		Viewitem iv=h.vs[i];
    		iv.text.setText(p.title);
    		iv.image.setTag(allPictorial.piclist.get(i));
    		// The image address is Urls.main followed by the item's icon path.
    		ShareApplication.mImageWorker.loadImage(Urls.main+p.icon, iv.image);
    	}
    	return itemView;
   	}
	View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PicItem p1 = (PicItem) v.getTag();
            jump(p1);
        }
    };
    public void jump(PicItem p){
    	Intent i = new Intent(getActivity(), ImageDetailActivity.class);
        i.putExtra("extra_image", 0);
        // draw_items is rebuilt from the adapter's current rows on every click, so the index sent
        // with the intent refers to what is loaded at that moment.
        ShareApplication.draw_items = PictorialOperate.unboxing(list_adapter.datas);
    	i.putExtra("current_index", ShareApplication.draw_items.indexOf(p));
    	i.putExtra("content", p);
    	startActivity(i);
    }
    @Override
   	public void initfooter() {
   		list_footer.setBackgroundColor(Color.parseColor("#00ffffff"));
   		// The footer text and progress bar are changed inside a Runnable posted to handler rather
   		// than set directly.
   		handler.post(new Runnable() {
   			public void run() {
   				footer_text.setText(context.getResources().getString(R.string.loading_h));
   				footer_pb.setVisibility(View.GONE);
   			}
   		});
   	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// With count 6 and size 2 this asks for 12 items. A null or empty result is returned
		// without packing.
		Data d= DataSource.getPicListDataByDB("listitempic", oldtype, page, count*size, PicItem.class);
		if(d!=null&&d.list!=null&&d.list.size()>0){
			d.list=(ArrayList<Pictorial>) PictorialOperate.packing(d.list, size);
		}
		return d;
	}
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data d= DataSource.getPicListByNet(Urls.draw_list, oldtype, page, count*size, isfirst);
		if(d!=null&&d.list!=null&&d.list.size()>0){
			d.list=(ArrayList<Pictorial>) PictorialOperate.packing(d.list, size);
		}
		return d;
	}
	/**
	 * Pictures per row; it sets the cell width, the number of items fetched and the packing, and
	 * it is set at construction, before onfindView uses it.
	 */
	int size=2;
}
