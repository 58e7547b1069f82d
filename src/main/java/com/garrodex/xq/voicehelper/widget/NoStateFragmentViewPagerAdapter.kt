/*
 * Uses fragments only as view factories: each page is built by calling onCreateView directly,
 * without a FragmentManager or lifecycle. Removed pages are dropped and rebuilt from scratch when
 * they come back, so no page state is kept.
 */
package com.garrodex.xq.voicehelper.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter

class NoStateFragmentViewPagerAdapter(
    val layoutInflater: LayoutInflater,
    val fragments: Array<Fragment>
): PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = fragments[position].onCreateView(layoutInflater, container, null)
        container.addView(view)
        // The view itself is the page key, which is why isViewFromObject compares it with the
        // view.
        return view!!
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj;
    }
}
