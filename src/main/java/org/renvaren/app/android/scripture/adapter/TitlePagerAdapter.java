package org.renvaren.app.android.scripture.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renvaren.app.android.scripture.e.SelectorPage;
import org.renvaren.app.lib.common.util.Localizer;

/**
 * One page per SelectorPage, in list order. Each page's view comes from its SelectorPage and is not
 * created here.
 */
public class TitlePagerAdapter extends PagerAdapter {

    private List<SelectorPage> items;

    public TitlePagerAdapter(List<SelectorPage> items) {
        this.items = items;
    }

    // private methods

    private String translate(String term) {
        return Localizer.INSTANCE.translate(term);
    }

    // public methods

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the stored view itself, which the identity check in isViewFromObject relies on.
        // A view that destroyItem removed is added to the container again.
        View view = items.get(position).getScrollView();
        if (view.getParent() == null)
            container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are stored as translation keys and translated on every call.
        return translate(items.get(position).getTitleKey());
    }

}
