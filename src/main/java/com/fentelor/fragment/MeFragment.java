/*
 * Runs the drawer's user panel: a header with the logged-in user's head image and nickname, and
 * menu buttons that open the user's collections, shares, replies or settings. onCreate registers
 * an "action_login" broadcast receiver on the host activity and onDestroy unregisters it. The
 * receiver refreshes the header the same way loadData does. Each menu tap closes the host
 * MainActivity's left drawer, pauses 200 ms, then starts either the target screen or the login
 * screen when no user is logged in. Settings returns through request code 3, and if the user is
 * then logged out the header falls back to the guest state and the drawer reopens.
 */
package com.fentelor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelor.R;
import com.fentelor.UserHolder;
import com.fentelor.activity.LoginActivity;
import com.fentelor.activity.MainActivity;
import com.fentelor.activity.MyCollectionActivity;
import com.fentelor.activity.MyReplyActivity;
import com.fentelor.activity.MyShareActivity;
import com.fentelor.activity.SettingActivity;
import com.fentelor.activity.base.BaseFragment;
import com.fentelor.bean.User;
import com.fentelor.custom.CircleImageView;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rl_user, rl_collection, rl_reply, rl_share, rl_setting;
    private RadioGroup rg;
    private RadioButton rb_love, rb_rely, rb_share, rb_setting;
    private CircleImageView iv_user_head;
    private TextView tv_user_name,tv_unlogin;
    /**
     * Last user read from UserHolder by loadData or the receiver; it is not reset when the header
     * falls back to guest in onActivityResult.
     */
    private User user;
    /**
     * Registered on the host activity in onCreate and unregistered in onDestroy; the two calls
     * must stay paired, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private LoginReceiver loginReceiver;
    private LinearLayout ll;

    /**
     * Registers once per fragment instance, before any view exists; the receiver writes to the
     * views bound in initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter("action_login");
        getActivity().registerReceiver(loginReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    /**
     * Order matters: initView binds the fields that initListener and loadData dereference.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        initListener();
        loadData();
    }

    @Override
    public void initView(View view) {
        rl_user = (RelativeLayout) view.findViewById(R.id.rl_user);
        rg = (RadioGroup) view.findViewById(R.id.rg_menu);
        rb_love = (RadioButton) view.findViewById(R.id.rb_love);
        rb_rely = (RadioButton) view.findViewById(R.id.rb_rely);
        rb_share = (RadioButton) view.findViewById(R.id.rb_share);
        rb_setting = (RadioButton) view.findViewById(R.id.rb_setting);
        iv_user_head = (CircleImageView) view.findViewById(R.id.iv_user_photo);
        tv_user_name = (TextView) view.findViewById(R.id.tv_name);
        tv_unlogin=(TextView)view.findViewById(R.id.tv_unLogin);
    }

    /**
     * Fills the header only when a user is logged in; otherwise the head, name and login prompt
     * stay as the layout inflated them.
     */
    @Override
    public void loadData() {
        if (UserHolder.getInstance().isLogined()) {
            user = UserHolder.getInstance().getLoginUser();
            ImageLoader.getInstance().displayImage(user.getAdav(), iv_user_head);
            tv_user_name.setText(user.getNickName());
            tv_unlogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        iv_user_head.setOnClickListener(this);
        tv_user_name.setOnClickListener(this);
        tv_unlogin.setOnClickListener(this);
        rb_love.setOnClickListener(this);
        rb_share.setOnClickListener(this);
        rb_rely.setOnClickListener(this);
        rb_setting.setOnClickListener(this);
    }

    /**
     * The name, login prompt and head photo open the login screen only when no user is logged in,
     * and taps on them do nothing otherwise. The four menu buttons first close the host's left
     * drawer, so the host must be a MainActivity or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_name falls through to tv_unLogin, so both share one branch.
            case R.id.tv_name:
            case R.id.tv_unLogin:
                if (!UserHolder.getInstance().isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_user_photo:
                if (!UserHolder.getInstance().isLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rb_love:
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.LEFT);
                // The UI thread sleeps 200 ms between asking the drawer to close and starting the
                // next screen; an interrupt is only printed and the launch still goes ahead.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Collections need a logged-in user, and without one the login screen opens
                // instead; the share and reply branches below follow the same pattern.
                if (UserHolder.getInstance().isLogined()) {
                    Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rb_share:
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.LEFT);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (UserHolder.getInstance().isLogined()) {
                    Intent intent = new Intent(getActivity(), MyShareActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rb_rely:
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.LEFT);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (UserHolder.getInstance().isLogined()) {
                    Intent intent = new Intent(getActivity(), MyReplyActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rb_setting:
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.LEFT);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Settings opens whether or not a user is logged in, with request code 3, which
                // onActivityResult checks on return.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, 3);
                break;
        }
    }

    /**
     * Clears every menu button's check before the base pause, so no button stays selected when the
     * panel is shown again.
     */
    @Override
    public void onPause() {
        rb_love.setChecked(false);
        rb_share.setChecked(false);
        rb_setting.setChecked(false);
        rb_rely.setChecked(false);
        super.onPause();
    }

    /**
     * Unregisters from the same activity used in onCreate, which requires the fragment to still be
     * attached here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3: returned from settings, 8: clipped head image
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // After settings returns OK with no logged-in user, the drawer is reopened and the
            // header shows the default head, the guest label and the login prompt; if a user is
            // still logged in, nothing changes.
            if (!UserHolder.getInstance().isLogined()) {
                ((MainActivity) getActivity()).getDrawerLayout().openDrawer(Gravity.LEFT);
                iv_user_head.setImageResource(R.mipmap.user_default);
                tv_user_name.setText("游客");
                tv_unlogin.setVisibility(View.VISIBLE);
            }
        }else if(requestCode==8&&resultCode==Activity.RESULT_OK){
            // A null result intent is ignored; otherwise the "myBitmap" extra becomes the head,
            // and a missing extra gives null, which clears the image.
            if(data!=null){
                Bitmap bitmap=data.getParcelableExtra("myBitmap");
                iv_user_head.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Runs on each "action_login" broadcast and repeats loadData's header fill. It does nothing
     * when no user is logged in, so the header returns to guest only through onActivityResult.
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserHolder.getInstance().isLogined()) {
                user = UserHolder.getInstance().getLoginUser();
                ImageLoader.getInstance().displayImage(user.getAdav(), iv_user_head);
                tv_user_name.setText(user.getNickName());
                tv_unlogin.setVisibility(View.GONE);
            }
        }
    }
}
