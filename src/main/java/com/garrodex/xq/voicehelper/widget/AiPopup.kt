/*
 * Shows a full-screen popup for one meeting with two tabbed pages: a summary page and a chat page.
 * The pager is only filled once ProjectManager.loadRobot resolves, so until then the tabs do
 * nothing and only the close button works. Tab clicks, summary-page callbacks and finished swipes
 * all call setPageIndex, which keeps the highlighted tab in step with the pager's current item.
 */
package com.garrodex.xq.voicehelper.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.PopupAiBinding
import com.garrodex.xq.voicehelper.fragment.AiChatFragment
import com.garrodex.xq.voicehelper.fragment.AiSummaryFragment
import audio.ProjectManager

/**
 * The trailing true makes the popup focusable, which the chat page's text input needs in order to
 * receive the keyboard.
 */
class AiPopup(val context: AppCompatActivity, val meeting: Meeting) : PopupWindow(View.inflate(context, R.layout.popup_ai, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
    var binding: PopupAiBinding
    private var pageIndex = 0

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        animationStyle = R.style.ai_popup_anim_style
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // contentView is the layout inflated in the superclass call, so the binding wraps the same
        // view tree the popup displays.
        binding = PopupAiBinding.bind(contentView)
        binding.close.setOnClickListener { dismiss() }
        ProjectManager.loadRobot(meeting).onResolve {
            // This is built before the array so the summary callbacks below can reach it and push
            // a prompt into the chat.
            val aiChatFragment = AiChatFragment(it, meeting)
            val fragments = arrayOf<Fragment>(
                AiSummaryFragment(it, meeting, {
                    binding.viewPager.currentItem = 1
                    setPageIndex(1)
                }, {
                    binding.viewPager.currentItem = 1
                    setPageIndex(1)
                    aiChatFragment.sendMessage("帮我整理其中待办事项。")
                }, {
                    binding.viewPager.currentItem = 1
                    setPageIndex(1)
                    aiChatFragment.sendMessage("帮我翻译整篇文档。如果文档是英文，请翻译为中文。如果文档是中文，请翻译为英文。")
                }),
                aiChatFragment
            )
            binding.viewPager.adapter = NoStateFragmentViewPagerAdapter(
                LayoutInflater.from(context),
                fragments
            )
            binding.tab1.setOnClickListener {
                binding.viewPager.currentItem = 0
                setPageIndex(0)
            }
            binding.tab2.setOnClickListener {
                binding.viewPager.currentItem = 1
                setPageIndex(1)
            }
            binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Syncing only when the pager is idle updates the tab highlight once a swipe
                    // settles, not at every intermediate scroll offset.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        setPageIndex(binding.viewPager.currentItem)
                    }
                }
            })
        }
    }

    /**
     * Index 0 highlights tab1 and index 1 highlights tab2, clearing the other tab. Any other value
     * is stored but leaves both backgrounds unchanged.
     */
    private fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
        when (pageIndex) {
            0 -> {
                binding.tab1.setBackgroundResource(R.drawable.ai_bg_on)
                binding.tab2.background = null
            }
            1 -> {
                binding.tab2.setBackgroundResource(R.drawable.ai_bg_on)
                binding.tab1.background = null
            }
        }
    }
}
