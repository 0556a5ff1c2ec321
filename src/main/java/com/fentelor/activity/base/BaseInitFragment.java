/*
 * Fragment base that runs loadData the first time it is marked visible and showTip on each later
 * visible hint.
 */
package com.fentelor.activity.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 框架Fragment
 * 如果使用一个fragment多次加载数据，只会执行一次loadData, 而且showTip也会被执行
 */
public abstract class BaseInitFragment extends Fragment{

    private boolean init=true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden hints do nothing; e.g. shown, hidden, shown runs loadData then showTip.
        if(getUserVisibleHint()){
            if(init){
                init=false;
                loadData();
            }else{
                showTip();
            }
        }
    }

    public abstract void initView(View view);
    public abstract void initListener();
    public abstract void loadData();
    protected abstract void showTip();

}
