/*
 * Shows meetings from ProjectManager in a RecyclerView, with a search box and a back button.
 * onCreate sets up the layout and inset handling, then setupViews attaches the adapter and click
 * handlers and asks for the full list. onSearchClick asks again using the search text. Both
 * results go into the one meetings list, which is then passed to the adapter's reset, so the
 * screen shows the result of whichever load succeeded last.
 */
package com.garrodex.xq.voicehelper.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import audio.ProjectManager
import com.garrodex.xq.pusher2.R
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.databinding.ActivityFileBinding
import com.garrodex.xq.voicehelper.widget.MeetingAdapter

class FileActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFileBinding
    private lateinit var meetingAdapter: MeetingAdapter
    private val meetings = arrayListOf<Meeting>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityFileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applySystemBarInsets(v, insets)
        }
        setupViews()
    }

    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The top padding stays zero, unlike SplashActivity, which pads all four sides. The
        // content can therefore reach the top edge, while the sides and bottom stay clear of the
        // system bars.
        v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
        return insets
    }

    private fun setupViews() {
        // The adapter starts empty and is filled only when loadMeetings succeeds. On error the
        // list stays empty and a toast says why.
        meetingAdapter = MeetingAdapter(layoutInflater, arrayListOf())
        meetingAdapter.toolMode = true
        binding.recyclerview.layoutManager = LinearLayoutManager(this)
        binding.recyclerview.adapter = meetingAdapter

        binding.searchBtn.setOnClickListener(::onSearchClick)
        binding.backButton.setOnClickListener(::onBackClick)

        ProjectManager.loadMeetings().onSuccess {
            // This appends to the list rather than replacing it. Because meetings is empty when
            // setupViews runs from onCreate, the list ends up holding just the loaded meetings.
            meetings += it
            meetingAdapter.reset(meetings)
        }.onError { Toast.makeText(this, "加载失败：$it", Toast.LENGTH_SHORT).show() }
    }

    private fun onSearchClick(view: View) {
        // The search text is passed exactly as typed, with no trimming, and it may be empty.
        ProjectManager.loadMeetings(binding.searchInput.text.toString()).onSuccess {
            // Clearing first makes a search replace the shown list instead of adding to it. If the
            // result is empty, the adapter is reset with an empty list.
            meetings.clear()
            meetings += it
            meetingAdapter.reset(meetings)
        }.onError { Toast.makeText(this, "加载失败：$it", Toast.LENGTH_SHORT).show() }
    }

    private fun onBackClick(view: View) {
        finish()
    }
}
