/*
 * Finds the avatar layout's views on any Activity by their com.allalix.user.R ids; each read runs
 * a fresh findViewById, cast to the declared type.
 */
package kotlinx.android.synthetic.main.activity_mine_avatar

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.allalix.user.R

// The views of layout activity_mine_avatar, as the Kotlin Android Extensions named them.
val Activity.ivUserAvatar: ImageView get() = findViewById(R.id.ivUserAvatar)
val Activity.btnSave: View get() = findViewById(R.id.btnSave)
val Activity.ivAvatarRecyclerView: RecyclerView get() = findViewById(R.id.ivAvatarRecyclerView)
