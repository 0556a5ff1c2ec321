/*
 * Hosts a ViewPager whose first page is a ToutiaoFragment and whose next nine pages are
 * BeforeFragments for the nine previous days, newest first. loadData builds the pages before
 * initView attaches the adapter, and initEdge then reads the pager's private left edge effect by
 * reflection. The page-change listener opens the activity's drawer while that edge effect runs,
 * keeps the drawer locked closed while the pager moves, stops videos on the pages next to the
 * selected one, and switches the header button between an icon and a "today" label. Activity
 * results are passed on to the current page.
 */
package com.fentelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelor.R;
import com.fentelor.activity.MainActivity;
import com.fentelor.activity.base.BaseFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 首页:今日头条及往期头条的分页
 *          
 * @类名 MainFragment
 */
public class MainFragment extends BaseFragment implements View.OnClickListener{
	
	private ViewPager viewPager;
	private TextView tv_yesterday;
	private ImageView iv_menu;
	private DrawerLayout drawerLayout;
	/**
	 * Date strings for pages 1 to 9, in page order.
	 */
	private ArrayList<String> times;
	/**
	 * Index 0 holds a ToutiaoFragment and indices 1 to 9 hold BeforeFragments; the casts in
	 * onPageSelected rely on this layout.
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * Stays null if reflection fails, and then overscrolling never opens the drawer.
	 */
	private EdgeEffectCompat leftEdge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// loadData must come first because the adapter reads fragments, and initEdge needs the
		// viewPager found in initView.
		loadData();
		initView(view);
		initEdge();
		initListener();
	}

	@Override
	public void initView(View view) {
		tv_yesterday = (TextView) view.findViewById(R.id.tv_yesterday);
		iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
		viewPager = (ViewPager) view.findViewById(R.id.vp);
		// A limit of 10 covers all nine other pages, so none of the ten pages is destroyed once
		// created.
		viewPager.setOffscreenPageLimit(10);
		viewPager.setAdapter(new BeforePagerAdapter(getFragmentManager()));
	}

	@Override
	public void loadData() {
		times = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		fragments.add(new ToutiaoFragment());
		// Format of the date sent as show_date by each BeforeFragment.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		// Starts from noon today, so each 24-hour step lands on the previous calendar day, also
		// across a daylight-saving change. 12:00 minus 86,400,000 ms gives yesterday's date.
		date.setHours(12);
		date.setMinutes(0);
		date.setSeconds(0);
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		// The same formatted date goes into times and into the page's "time" argument.
		Bundle bundle = new Bundle();
		BeforeFragment fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);

		// Each block steps back one more day, so the nine blocks fill pages 1 to 9 with the dates
		// 1 to 9 days ago.
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);

		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);
		
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);
		
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);
		
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);
		
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);
		
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);
		
		date.setTime(date.getTime()-24*60*60*1000);
		times.add(dateFormat.format(date));
		bundle = new Bundle();
		fragment = new BeforeFragment();
		bundle.putString("time", dateFormat.format(date));
		fragment.setArguments(bundle);
		fragments.add(fragment);
	}

	@Override
	public void initListener() {
		iv_menu.setOnClickListener(this);
		tv_yesterday.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// An unfinished left edge effect means the user is pulling past the first page.
				if(leftEdge != null && !leftEdge.isFinished()){
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 shows an icon with no text; other pages show a label, and tapping it
				// jumps back to page 0.
				if(position == 0){
					tv_yesterday.setText("");
					tv_yesterday.setBackgroundResource(R.mipmap.before);
				}else{
					tv_yesterday.setText("今日");
					tv_yesterday.setBackgroundDrawable(null);
				}
				// Both neighbours of the new page are closed, as the swipe may come from either
				// side. Index 0 is a ToutiaoFragment, closed with its own cast; the last index is 9.
				if( (position-1) == 0){
					((ToutiaoFragment)fragments.get(position-1)).closeVideo();
				}else if( (position-1) > 0){
					((BeforeFragment)fragments.get(position-1)).closeVideo();
				}
				if( (position + 1) <= 9){
					((BeforeFragment)fragments.get(position+1)).closeVideo();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is idle. The drawer is unlocked only while the pager is at rest, so a
				// horizontal swipe moves pages rather than the drawer.
				if(state == 0){
					if(getActivity() instanceof MainActivity){
						drawerLayout = ((MainActivity)getActivity()).getDrawerLayout();
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					}
				}else{
					if(getActivity() instanceof MainActivity){
						drawerLayout = ((MainActivity)getActivity()).getDrawerLayout();
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				}
			}
		});
	}
	
	
	public void initEdge(){
		try {
			// Reads ViewPager's private mLeftEdge field. Any exception is caught and printed, and
			// leftEdge stays null.
			Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
			if(leftEdgeField != null){
				leftEdgeField.setAccessible(true);
				leftEdge = (EdgeEffectCompat) leftEdgeField.get(viewPager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to whichever page is current when it arrives, so a BeforeFragment can
		// match its own request code 1.
		fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			if(getActivity() instanceof MainActivity){
				drawerLayout = ((MainActivity)getActivity()).getDrawerLayout();
				if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
					drawerLayout.closeDrawer(Gravity.LEFT);
				}else{
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
			break;
		case R.id.tv_yesterday:
			// Switches between today (page 0) and yesterday (page 1).
			if(viewPager.getCurrentItem() != 0){
				viewPager.setCurrentItem(0);
			}else{
				viewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Serves the page fragments built in loadData from the shared list, so there are ten pages.
	 */
	class BeforePagerAdapter extends FragmentStatePagerAdapter{
		public BeforePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the same instances the listener casts and calls closeVideo on.
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
