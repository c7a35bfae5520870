/*
 * Adds swipe-to-close to the shared page base by wiring a SwipeBackActivityHelper into the
 * activity lifecycle. The helper is created in onCreate after the parent has run, finishes its
 * setup in onPostCreate, and then serves getSwipeBackLayout and view lookups. Calls that reach the
 * layout must come after onCreate, because the helper is null until then.
 */
package com.lorvalio.ui.base;

import android.os.Bundle;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackBaseActivity extends BaseActivity implements me.imid.swipebacklayout.lib.app.SwipeBackActivityBase {

    /**
     * 获取滑动的帮助类
     */
    private me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper swipeBackHelper;

    /**
     * 创建时初始化滑动帮助类
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper(this);
        //滑动类初始化
        swipeBackHelper.onActivityCreate();
    }

    /**
     * 创建完成后通知滑动帮助类
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    /**
     * 根据view id 寻找相应的View
     * @param id
     * @return
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Views not found in the normal hierarchy are looked up through the helper. The null check
        // covers calls made before onCreate creates it.
        if (v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(id);
        return v;
    }

    /**
     * 获取滑动布局
     * @return
     */
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    /**
     * 设置是否可以滑动
     * @param enable
     */
    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动关闭当前页面
     */
    @Override
    public void scrollToFinishActivity() {
        // Makes the window translucent first, so the page underneath shows while this one slides
        // away.
        me.imid.swipebacklayout.lib.Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
