/*
 * Extension properties that find views of layout fragment_home_xdbx under a Fragment's root view.
 * Each read goes through view!!, and Fragment.getView() is null before onCreateView returns a view
 * and after onDestroyView. A read outside that span therefore throws NullPointerException rather
 * than returning null. The lookups run again on every read and cache nothing.
 */
package kotlinx.android.synthetic.main.fragment_home_xdbx

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.RadarChart
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.xbanner.XBanner
import com.zenbelor.aicoach.R

// The views of layout fragment_home_xdbx, as the Kotlin Android Extensions named them.
val Fragment.funcRv: RecyclerView get() = view!!.findViewById(R.id.funcRv)
/**
 * While the root view lives, every read returns the same inflated instance, so an adapter or
 * layout manager set through one read is seen by later reads.
 */
val Fragment.roomRv: RecyclerView get() = view!!.findViewById(R.id.roomRv)
val Fragment.workPlanRv: RecyclerView get() = view!!.findViewById(R.id.workPlanRv)
val Fragment.avatarIv: ImageView get() = view!!.findViewById(R.id.avatarIv)
val Fragment.ivTitleAd: ImageView get() = view!!.findViewById(R.id.ivTitleAd)
val Fragment.noSubjectBgIv: ImageView get() = view!!.findViewById(R.id.noSubjectBgIv)
/**
 * The paperRemove, photoSearch and wrongQuestion features each have three views here: an Iv, an
 * UpdateIconIv and a Group.
 */
val Fragment.paperRemoveUpdateIconIv: ImageView get() = view!!.findViewById(R.id.paperRemoveUpdateIconIv)
val Fragment.photoSearchUpdateIconIv: ImageView get() = view!!.findViewById(R.id.photoSearchUpdateIconIv)
val Fragment.wrongQuestionUpdateIconIv: ImageView get() = view!!.findViewById(R.id.wrongQuestionUpdateIconIv)
val Fragment.tvSelfInfo: TextView get() = view!!.findViewById(R.id.tvSelfInfo)
val Fragment.toStudyTv: TextView get() = view!!.findViewById(R.id.toStudyTv)
val Fragment.workPlanMoreTv: TextView get() = view!!.findViewById(R.id.workPlanMoreTv)
val Fragment.addWorkPlanTv: TextView get() = view!!.findViewById(R.id.addWorkPlanTv)
val Fragment.roomMoreTv: TextView get() = view!!.findViewById(R.id.roomMoreTv)
val Fragment.examMoreTv: TextView get() = view!!.findViewById(R.id.examMoreTv)
val Fragment.emptyAddTv: TextView get() = view!!.findViewById(R.id.emptyAddTv)
val Fragment.lastExamNameTv: TextView get() = view!!.findViewById(R.id.lastExamNameTv)
val Fragment.examTimeTv: TextView get() = view!!.findViewById(R.id.examTimeTv)
val Fragment.rankClassTv: TextView get() = view!!.findViewById(R.id.rankClassTv)
val Fragment.rankGradeTv: TextView get() = view!!.findViewById(R.id.rankGradeTv)
val Fragment.totalScoreTv: TextView get() = view!!.findViewById(R.id.totalScoreTv)
val Fragment.planProgressTv: TextView get() = view!!.findViewById(R.id.planProgressTv)
val Fragment.wordDoneNumTv: TextView get() = view!!.findViewById(R.id.wordDoneNumTv)
val Fragment.wordTodoNumTv: TextView get() = view!!.findViewById(R.id.wordTodoNumTv)
val Fragment.dayTv: TextView get() = view!!.findViewById(R.id.dayTv)
val Fragment.dateInfoTv: TextView get() = view!!.findViewById(R.id.dateInfoTv)
val Fragment.famousTv: TextView get() = view!!.findViewById(R.id.famousTv)
val Fragment.nameTv: TextView get() = view!!.findViewById(R.id.nameTv)
val Fragment.workPlanProgressTv: TextView get() = view!!.findViewById(R.id.workPlanProgressTv)
val Fragment.noWorkPlanTv: TextView get() = view!!.findViewById(R.id.noWorkPlanTv)
val Fragment.finishWorkPlanTv: TextView get() = view!!.findViewById(R.id.finishWorkPlanTv)
/**
 * Views declared as plain View expose only View's methods through these properties; using a
 * subtype's API needs a cast or a retyped property.
 */
val Fragment.historyIv: View get() = view!!.findViewById(R.id.historyIv)
val Fragment.paperRemoveIv: View get() = view!!.findViewById(R.id.paperRemoveIv)
val Fragment.photoSearchIv: View get() = view!!.findViewById(R.id.photoSearchIv)
val Fragment.wrongQuestionIv: View get() = view!!.findViewById(R.id.wrongQuestionIv)
/**
 * layoutExam and layoutNoExam are separate views; these properties only find them and keep no
 * shown or hidden state.
 */
val Fragment.layoutExam: View get() = view!!.findViewById(R.id.layoutExam)
val Fragment.layoutNoExam: View get() = view!!.findViewById(R.id.layoutNoExam)
val Fragment.layoutRoom: View get() = view!!.findViewById(R.id.layoutRoom)
val Fragment.paperRemoveGroup: View get() = view!!.findViewById(R.id.paperRemoveGroup)
val Fragment.photoSearchGroup: View get() = view!!.findViewById(R.id.photoSearchGroup)
val Fragment.wrongQuestionGroup: View get() = view!!.findViewById(R.id.wrongQuestionGroup)
/**
 * RadarChart, XBanner and SmartRefreshLayout are library view classes; the inferred type makes a
 * different class under the id throw ClassCastException on read.
 */
val Fragment.lastExamChart: RadarChart get() = view!!.findViewById(R.id.lastExamChart)
val Fragment.banner: XBanner get() = view!!.findViewById(R.id.banner)
/**
 * swipeRefreshLayout is a SmartRefreshLayout despite its name, so refresh handling goes through
 * that library's API, not AndroidX SwipeRefreshLayout's.
 */
val Fragment.swipeRefreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.swipeRefreshLayout)
