/*
 * Drives an inline drop-down: show receives a container view, an arrow icon, option strings and a
 * listener, and toggles that container open or closed. One instance can serve several drop-downs,
 * told apart by popId, and opening a different one hides the current one first. Opening fills the
 * container's ListView through SelectDataAdapter and animates it in. Tapping an item hides the
 * list and reports the item's index to the listener from the latest show call.
 */
package sunit.login.selectpop;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.DensityUtils;
import com.talnero.gamecommon.R;

public class SelectQuestionPopManager implements AdapterView.OnItemClickListener {

	private boolean isShowing; // 是否展示(pop)
	private Context context;
	private ListView listView;
	private View popView; //所在pop区域
	private ItemSelectListener listener;
	private ImageView arrowImage; // arrow激活
	private String[] items;
	/**
	 * -1 means no list is open; hidePop resets it to this.
	 */
	private int popId = -1; //默认

	private RotateAnimation showAnim;
	private RotateAnimation hideAnim;
	private String tag = "SelectQuestionPopManager";

	public SelectQuestionPopManager(){

	}

	// 选择pop逻辑（显示/隐藏）
	private void toggleSelectPop(){
		// A repeated show for the same popId arrives here with isShowing true and closes the list.
		if(isShowing){
			hidePop();
		}else{
			isShowing = true;
			initView();
		}
	}

	private void initView() {
		// The adapter and both arrow animations are rebuilt on every open, using the items and
		// context from the latest show call.
		listView = popView.findViewById(R.id.my_listview); // 初始化列表
		try {
			SelectDataAdapter adapter = new SelectDataAdapter(context,items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			showAnim = (RotateAnimation) AnimationUtils.loadAnimation(context,R.anim.start_reverse_anim);
			hideAnim = (RotateAnimation) AnimationUtils.loadAnimation(context,R.anim.end_reverse_anim);
			showPop();
		}catch (Exception e){
			Log.e(tag, "#initView exception, the mContext is " +  context);
		}
	}

	private void hidePop() {
		isShowing = false;
		popId = -1;
		if(popView!=null){
			popView.setVisibility(View.GONE);
		}
		if(popView!=null){
			popView.clearAnimation();
		}
		if(arrowImage!=null){
			arrowImage.startAnimation(hideAnim);
		}
	}

	/**
	 * 显示选择下拉列表动画
	 */
	private void showPop() {
		// The list slides down from 180dp above its place to its resting position over 500 ms.
		int realHeight = DensityUtils.dip2px( 180);// 固定高度

		TranslateAnimation ta = new TranslateAnimation(0,0,-realHeight,0);
		ta.setDuration(500); // 0.5秒的下拉动画

		listView.setAnimation(ta);
		listView.startAnimation(ta); // 下拉显示

		arrowImage.startAnimation(showAnim);

		popView.setVisibility(View.VISIBLE);
	}

	public void show(Context context, int popId, View popView, ImageView arrowImage, String[] items, ItemSelectListener listener){
		// This hide runs before the fields below are overwritten, so it acts on the previously
		// shown container and arrow. For example, with list 0 open, show(...,1,...) hides list 0,
		// then toggleSelectPop finds isShowing false and opens list 1.
		if(isShowing && this.popId!=popId){
			hidePop();
		}
		this.popId = popId;
		this.context = context;
		this.items = items;
		this.popView = popView;
		this.arrowImage = arrowImage;
		this.listener = listener;

		ensureContext();
		toggleSelectPop();
	}

	private void ensureContext(){
        if(context == null){
            context = ObjectStore.getContext();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides first, then reports the index into the items array of the last show call.
		hidePop();
		listener.onItemSelected(position);
	}


	/**列表数组配置*/
	public class SelectDataAdapter extends BaseAdapter {
		private String[] items;
		private Context context;
		public SelectDataAdapter(Context context, String[] items){
			this.context = context;
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.length;
		}
		@Override
		public Object getItem(int position) {
			return items[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one and only resets its text.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.bizgame_login_adapter_select_data_item, parent,false);
			}
			((TextView) convertView.findViewById(R.id.item_data_text)).setText(items[position]);
			return convertView;
		}

	}



	public interface ItemSelectListener {
		void onItemSelected(int selectedIndex);
	}
}
