/*
 * Shows a fixed, caller-supplied list of page views in a ViewPager and wires the TV activity's
 * long-click listener onto the buttons of each page. When the pager asks for a page,
 * instantiateItem adds the view at that position to the pager, looks up its buttons by id and
 * attaches the shared listener. It then returns that same view as the page key, which is why
 * isViewFromObject can compare by identity. destroyItem removes the view at the same index, and
 * pager state is neither saved nor restored.
 */
package com.zenlavex.rf.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.TvActivity;

import java.util.List;

public class TvPagerAdapter extends PagerAdapter {

	/**
	 * Page position is the index into this list for getCount, instantiateItem and destroyItem
	 * alike; the list is held by reference, not copied.
	 */
	private List<View> views;
	private Context context;
	/**
	 * One listener instance is shared by every button on every page.
	 */
	TvActivity.LearnLongClick learnLongClick;

	public TvPagerAdapter(Context context, List<View> views, TvActivity.LearnLongClick learnLongClick) {
		this.views = views;
		this.context = context;
		this.learnLongClick = learnLongClick;
	}

	@Override
	public int getCount() {
		// Read live on each call, so an empty list gives zero pages.
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity works because instantiateItem returns the very view it added, not a wrapper.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// The base class reports every page as unchanged, so notifyDataSetChanged does not drop or
		// reorder pages that already exist.
		return super.getItemPosition(object);
	}

	/**
	 * Removes the list's view at this position; this is the same object as the key returned by
	 * instantiateItem.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A position outside the list throws IndexOutOfBoundsException before anything is added to
		// the pager.
		View subView = views.get(position);
		((ViewPager) container).addView(subView);
		// The holder only lives for this call; the listeners stay on the buttons themselves after
		// it is discarded.
		ViewHolder holder = new ViewHolder();
		// Each lookup expects this id in the page layout; a missing id returns null, and the next
		// line then throws NullPointerException.
		holder.menu0 = (Button) subView.findViewById(R.id.l310100);
		holder.menu0.setOnLongClickListener(learnLongClick);
		holder.menu1 = (Button) subView.findViewById(R.id.l310101);
		holder.menu1.setOnLongClickListener(learnLongClick);
		holder.menu2 = (Button) subView.findViewById(R.id.l310102);
		holder.menu2.setOnLongClickListener(learnLongClick);
		holder.menu3 = (Button) subView.findViewById(R.id.l310103);
		holder.menu3.setOnLongClickListener(learnLongClick);
		holder.menu4 = (Button) subView.findViewById(R.id.l310104);
		holder.menu4.setOnLongClickListener(learnLongClick);
		holder.menu5 = (Button) subView.findViewById(R.id.l310105);
		holder.menu5.setOnLongClickListener(learnLongClick);
		holder.menu6 = (Button) subView.findViewById(R.id.l310106);
		holder.menu6.setOnLongClickListener(learnLongClick);
		holder.menu7 = (Button) subView.findViewById(R.id.l310107);
		holder.menu7.setOnLongClickListener(learnLongClick);
		holder.menu8 = (Button) subView.findViewById(R.id.l310108);
		holder.menu8.setOnLongClickListener(learnLongClick);
		holder.menu9 = (Button) subView.findViewById(R.id.l310109);
		holder.menu9.setOnLongClickListener(learnLongClick);
		holder.menuItatic = (Button) subView.findViewById(R.id.l310118);
		holder.menuItatic.setOnLongClickListener(learnLongClick);
		holder.menuBackLook = (Button) subView.findViewById(R.id.l310117);
		holder.menuBackLook.setOnLongClickListener(learnLongClick);
		holder.menuVoice = (Button) subView.findViewById(R.id.l310112);
		holder.menuVoice.setOnLongClickListener(learnLongClick);
		holder.menuStandby = (Button) subView.findViewById(R.id.l310131);
		holder.menuStandby.setOnLongClickListener(learnLongClick);
		// The five controls from here on are cast to ImageButton and the rest to Button; a layout
		// that uses the other widget type throws ClassCastException.
		holder.menuUp = (ImageButton) subView.findViewById(R.id.l310120);
		holder.menuUp.setOnLongClickListener(learnLongClick);
		holder.menuRight = (ImageButton) subView.findViewById(R.id.l310123);
		holder.menuRight.setOnLongClickListener(learnLongClick);
		holder.menuDown = (ImageButton) subView.findViewById(R.id.l310121);
		holder.menuDown.setOnLongClickListener(learnLongClick);
		holder.menuLeft = (ImageButton) subView.findViewById(R.id.l310122);
		holder.menuLeft.setOnLongClickListener(learnLongClick);
		holder.menuEnsure = (ImageButton) subView.findViewById(R.id.l310124);
		holder.menuEnsure.setOnLongClickListener(learnLongClick);
		holder.menuOpen = (Button) subView.findViewById(R.id.l310110);
		holder.menuOpen.setOnLongClickListener(learnLongClick);
		holder.menuClose = (Button) subView.findViewById(R.id.l310111);
		holder.menuClose.setOnLongClickListener(learnLongClick);
		// Re-instantiating a page after it was destroyed sets the same listener again, which
		// replaces the earlier one on each button.
		return views.get(position);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// With no saved state, a recreated pager starts its pages from scratch.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	@Override
	public void finishUpdate(View arg0) {

	}

	/**
	 * Field types must match the widgets in the page layout because instantiateItem casts into
	 * them.
	 */
	private class ViewHolder {
		private Button menu0, menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9;
		private Button menuItatic, menuBackLook, menuVoice, menuStandby;
		private ImageButton menuUp, menuRight, menuDown, menuLeft, menuEnsure;
		private Button menuClose, menuOpen;
	}

}
