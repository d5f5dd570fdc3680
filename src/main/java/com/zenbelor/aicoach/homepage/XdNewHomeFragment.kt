/*
 * Drives a home screen that asks three presenters for separate data sets and fills one screen
 * section from each callback. onViewCreated builds the views and registers for EventBus.
 * onLazyLoad reads the cached user info and starts every load, and each pull-to-refresh repeats
 * all loads. The content presenter answers through the show* methods, several of which end the
 * refresh. Shared state links the callbacks: lastExam sets the scale used by setRadarData,
 * subjectInfos supplies label colours to showLastExam, and featureAdapter receives both the
 * default and the server feature lists.
 */
package com.zenbelor.aicoach.homepage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.zenbelor.aicoach.R
import com.zenbelor.aicoach.adapter.StudyRoomAdapter
import com.zenbelor.aicoach.adapter.WorkPlanAdapter
import com.stx.xhb.xbanner.XBanner
import com.allalix.hfs.Constants
import com.allalix.hfs.HfsApp
import com.allalix.hfs.action.ActionPointHelper
import com.allalix.hfs.ad.XdAdContract
import com.allalix.hfs.ad.XdAdPresenter
import com.allalix.hfs.base.BaseFragment
import com.allalix.hfs.base.BaseView
import com.allalix.hfs.enum_.ModuleEnum
import com.allalix.hfs.feed.HomeConfigsTask
import com.allalix.hfs.h5.WebViewActivity
import com.allalix.hfs.home.HomePopupContract
import com.allalix.hfs.home.HomePopupPresenter
import com.allalix.hfs.home.HomePopupTask
import com.allalix.hfs.home.XdHomeContentContract
import com.allalix.hfs.home.XdHomeContentPresenter
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.utils.AppTypeUtil
import com.allalix.hfs.utils.extensions.onClick
import com.allalix.hfs.utils.share.YxShareUtils
import com.allalix.hfs.view.AppRatingDialog
import com.allalix.utils.CommonUtils
import com.allalix.utils.DateUtils
import com.allalix.utils.GlideUtil
import com.allalix.utils.ListUtils
import com.allalix.yxrequest.achievement.entity.Achievement
import com.allalix.yxrequest.achievement.entity.Subject
import com.allalix.yxrequest.achievement.entity.SubjectInfo
import com.allalix.yxrequest.config.entity.AdData
import com.allalix.yxrequest.english.entity.EnglishPlan
import com.allalix.yxrequest.enums.HomePlanType
import com.allalix.yxrequest.home.HomeConfigs
import com.allalix.yxrequest.homepage.entity.FamousWord
import com.allalix.yxrequest.homepage.entity.LearnTime
import com.allalix.yxrequest.popup.entity.Popup
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean
import com.allalix.yxrequest.system.entity.ModuleFunctionData
import com.allalix.yxrequest.workplan.entity.ScheduleBean

import kotlinx.android.synthetic.main.fragment_home_xdbx.*

import com.allalix.hfs.event.HeartBeatEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements three presenter View contracts, so the presenters call back into this single
 * fragment, and each callback only rewrites the views of its own section.
 */
class XdNewHomeFragment : BaseFragment(), XdHomeContentContract.View,
        XdAdContract.View, HomePopupContract.View {

    /**
     * Created on the first initPresenters call and reused on every refresh. It stays null until
     * onLazyLoad, so reloadHomeContent skips the function reload before then.
     */
    private var homeContentPresenter: XdHomeContentPresenter? = null
    private var homePopupPresenter: HomePopupPresenter? = null
    private var adPresenter: XdAdPresenter? = null
    /**
     * Holds the first achievement from the latest showLastExam. setRadarData reads its scoreType
     * to choose between letter-grade and numeric scoring, so it must be assigned before the chart
     * is filled.
     */
    private var lastExam: Achievement? = null

    /**
     * Built in initView through initFeatureAdapter. Until then setNewData calls on it are skipped
     * through the safe call.
     */
    private var featureAdapter: XdHomeFeatureAdapter? = null
    private var actionPointHelper: ActionPointHelper? = null
    private var shareUtils: YxShareUtils? = null


    /**
     * Filled by showSubjectInfos and searched by exact subject name in showLastExam to colour the
     * radar labels.
     */
    private var subjectInfos: MutableList<SubjectInfo> = mutableListOf()
    /**
     * Only showDefaultFeatures writes this list, which it then hands to the grid adapter.
     */
    private var moduleFunctions: ArrayList<ModuleFunctionData> = arrayListOf()

    /**
     * Runs on lazy load and on every pull-to-refresh. Each presenter is constructed once, but
     * every load is issued again, so a refresh reloads all sections, ads and the pop-up.
     */
    private fun initPresenters() {
        if (null == homeContentPresenter) {
            homeContentPresenter = XdHomeContentPresenter(this, HomeConfigsTask())
        }
        homeContentPresenter?.run {
            loadLearnTime()
            loadFamousWord()
            loadEnglishPlan()
            loadWorkPlan()
            loadStudyRooms()
            loadLastExam()
            loadSubjectInfos()
            loadHomeFunctions()
        }
        if (null == adPresenter) {
            adPresenter = XdAdPresenter(this)
        }
        adPresenter?.run {
            loadPopupAds()
            loadFloatAds()
            loadBannerAds()
        }

        initHomePopupPresenter()
    }
    /**
     * Shared by initPresenters and reloadHomeContent, so a heartbeat can reload the pop-up without
     * building a new presenter.
     */
    private fun initHomePopupPresenter() {
        if (homePopupPresenter == null) {
            homePopupPresenter = HomePopupPresenter(this, HomePopupTask())
        }
        homePopupPresenter?.loadPopup()
    }

    /**
     * Builds the mobile page URL with Constants.getMobileHfs and opens it in the in-app web view.
     */
    private fun openStudyRoomCollect() {
        val url = Constants.getMobileHfs("studyRoom/room/collectRoomList")
        openWebPage(url)
    }

    /**
     * Reached from the "more" link, the add button and every work-plan item click, so all three
     * open the same schedule page.
     */
    private fun openWorkPlanSchedule() {
        val url = Constants.getMobileHfs("workplanPages/index/index")
        openWebPage(url)
    }


    /**
     * Feature entries are laid out in a grid of four columns.
     */
    private fun initFeatureAdapter() {
        featureAdapter = XdHomeFeatureAdapter()
        funcRv.adapter = featureAdapter
        funcRv.layoutManager = GridLayoutManager(requireContext(), 4)
    }

    /**
     * Uses the synthetic view accessors, so it may only run after onCreateView has inflated the
     * layout; onViewCreated calls it. Click handlers read actionPointHelper at click time, so they
     * log nothing while it is null.
     */
    private fun initView() {
        avatarIv.onClick {
            openSettingActivity()
        }
        tvSelfInfo.onClick {
            openSettingActivity()
        }

        historyIv.onClick {
            openMottoPage()
        }

        // Only pull-down refresh is enabled. The refresh indicator stays up until finishRefresh or
        // one of the show callbacks that call swipeRefreshLayout.finishRefresh.
        swipeRefreshLayout.setEnableLoadMore(false)
        swipeRefreshLayout.setEnableAutoLoadMore(false)
        swipeRefreshLayout.setEnableOverScrollDrag(false)
        swipeRefreshLayout.setOnRefreshListener { initPresenters() }

        initFeatureAdapter()

        //背英语
        toStudyTv.onClick {
            actionPointHelper?.onEvent("homepage",
                    "homepage_words_click_golearn")
            val url = Constants.getMobileHfs("uni_modules/hfs-fe-uni-h5/englishWords/index/index")
            openWebPage(url)
        }
        //学习计划
        workPlanMoreTv.onClick { openWorkPlanSchedule() }
        addWorkPlanTv.onClick { openWorkPlanSchedule() }

        //房间
        roomMoreTv.onClick { openStudyRoomCollect() }
        // Sets the fixed chart styling once. setRadarData later supplies only the data, the label
        // formatter, the text colours and the axis maximum.
        initRadarChart(lastExamChart)
        //成绩
        examMoreTv.onClick {
            actionPointHelper?.onEvent("homepage", "homepage_achv_click_more")
            val url = Constants.getMobileHfs("pages/achievement/myAchievement")
            openWebPage(url)
        }
        emptyAddTv.onClick {
            actionPointHelper?.onEvent("homepage", "homepage_achv_click_add")
            val url = Constants.getMobileHfs("pages/achievement/addAchievement")
            openWebPage(url)
        }
    }

    /**
     * Compares the cached phone with a fixed string. When they match, updateFeatureBadges keeps
     * the photo-search and wrong-question groups invisible whatever isShow says.
     */
    private fun isSpecialUser(): Boolean {
        return UserInfoSPCache.getPhone() == "12100000001"
    }


    private fun openMottoPage() {
        val url = Constants.getMobileHfs("pages/index/motto")
        openWebPage(url)
    }

    /**
     * completion fills in the postcard's destination class, which is then started with a plain
     * Intent from this fragment instead of through navigation().
     */
    private fun openSettingActivity() {
        val postcard = ARouter.getInstance().build("/user/activity/RGVSettingActivity")
        LogisticsCenter.completion(postcard)
        startActivity(Intent(getActivity(), postcard.getDestination()))
    }

    /**
     * Builds "grade" or the setup prompt, then adds "/province" when a province is cached. For
     * example, grade "G1" and province "P" give "G1/P"; no grade but province "P" gives the prompt
     * followed by "/P". The avatar falls back to the default drawable.
     */
    private fun refreshUserInfo() {
        var userInfo =
                if (UserInfoSPCache.getGradeName().isNullOrEmpty()) "设置年级和地区" else UserInfoSPCache.getGradeName()// 用户年级
        if (UserInfoSPCache.getKeyXdbxLocationProvince().isNotEmpty()) {
            userInfo += ("/" + UserInfoSPCache.getKeyXdbxLocationProvince())
        }
        tvSelfInfo?.text = userInfo //年级/地区
        GlideUtil.loadImage(context, UserInfoSPCache.getAvatar(), R.drawable.mine_img_avatar_defalt, avatarIv)

    }


    /**
     * Maps letter grades onto the 0–100 radar scale and is used when scoreType is 2. For example,
     * "B" gives 75, while an empty or unknown grade gives 0 and draws at the centre.
     */
    private fun gradeToScore(grade: String): Float {
        return when (grade) {
            "A" -> 100f
            "B" -> 75f
            "C" -> 50f
            "D" -> 25f
            else -> 0f
        }
    }


    /**
     * The as? cast yields null for any host other than MainActivity, and then nothing happens.
     */
    override fun backToMainHome() {
        (activity as? MainActivity)?.hideFloatAd()
    }

    /**
     * An empty list is enough here, because the NO_PLAN branch of showPlanState never reads it.
     */
    override fun showNoWorkPlan() {
        showPlanState(HomePlanType.NO_PLAN, listOf())
    }

    /**
     * Replaces the grid with eight fixed entries. Unlike updateFeatureBadges, this list goes to
     * the adapter without the isShow filter or the module exclusions.
     */
    override fun showDefaultFeatures() {

        moduleFunctions = arrayListOf(
                ModuleFunctionData(module = ModuleEnum.ZWPG.getModule(), title = ModuleEnum.ZWPG.getTitleName()),
                ModuleFunctionData(module = ModuleEnum.YYDC.getModule(), title = ModuleEnum.YYDC.getTitleName()),
                ModuleFunctionData(module = ModuleEnum.LX.getModule(), title = ModuleEnum.LX.getTitleName()),
                ModuleFunctionData(module = ModuleEnum.WDCJ.getModule(), title = ModuleEnum.WDCJ.getTitleName()),
                ModuleFunctionData(module = ModuleEnum.AICTB.getModule(), title = ModuleEnum.AICTB.getTitleName()),
                ModuleFunctionData(module = ModuleEnum.SJK.getModule(), title = ModuleEnum.SJK.getTitleName()),
                ModuleFunctionData(module = ModuleEnum.SYPC.getModule(), title = ModuleEnum.SYPC.getTitleName()),
                ModuleFunctionData(module = ModuleEnum.XXDZ.getModule(), title = ModuleEnum.XXDZ.getTitleName())
        )
        featureAdapter?.setNewData(moduleFunctions)
    }

    /**
     * Data loading starts here rather than in onViewCreated. The cached user info is shown first,
     * then all requests are issued.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        refreshUserInfo()//设置用户信息
        initPresenters() //首页相关数据接口请求
        // For app type 2, the studying-room check runs once the presenter exists.
        if (AppTypeUtil.getAppType(context) == 2) {
            homeContentPresenter?.checkStudyingRoom()
        }
    }

    /**
     * Sorts today's schedule into one of three states. An item with sign == -1 counts as
     * unfinished. For example, signs [-1, 1, -1] leave two unfinished items, which gives
     * HAS_TASK_NO_COMPLETE with progress "（1/3）". An empty list gives PLAN_TODAY_NO_TASK, and no
     * unfinished items gives COMPLETED.
     */
    @SuppressLint("SetTextI18n")
    override fun showWorkPlan(scheduleList: MutableList<ScheduleBean>) {
        if (scheduleList.isEmpty()) {
            showPlanState(HomePlanType.PLAN_TODAY_NO_TASK, listOf())
        } else {
            val filterUnfinish = scheduleList.filter { it.sign == -1 }
            if (filterUnfinish.isEmpty()) {
                showPlanState(HomePlanType.PLAN_TODAY_HAS_TASK_COMPLETED, scheduleList)
            } else {
                showPlanState(HomePlanType.PLAN_TODAY_HAS_TASK_NO_COMPLETE, scheduleList)
            }
        }

    }

    /**
     * Every synthetic view accessor in this class resolves against this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_xdbx, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when still registered; onDestroyView normally did it already.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /** Each heartbeat reloads the feature entries and the pop-up. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHeartBeatEvent(event: HeartBeatEvent) {
        // ThreadMode.MAIN delivers the event on the main thread, so views can be touched. Events
        // only arrive between the register in onViewCreated and the unregister in onDestroyView.
        reloadHomeContent()
    }

    /**
     * Order matters here. The action-point helper exists before initView wires the clicks that log
     * through it, and EventBus registration comes last so that a heartbeat never finds unbuilt
     * views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //首页显示打点
        actionPointHelper = ActionPointHelper(this)
        actionPointHelper?.onEvent("homepage", "homepage_show")

        // Created only once per fragment instance, so it survives view recreation.
        if (shareUtils == null) shareUtils = YxShareUtils(activity)
        initView()
        ARouter.getInstance().inject(this)
        //注册
        EventBus.getDefault().register(this)
    }

    /**
     * Lets the presenters end the pull-to-refresh when a load finishes without a section-specific
     * callback.
     */
    override fun finishRefresh() {
        swipeRefreshLayout.finishRefresh()
    }

    /**
     * With no pop-up ad, the title-bar ad image is removed from the layout.
     */
    override fun showPopupEmpty() {
        ivTitleAd.visibility = View.GONE
    }

    /**
     * Reloads only the feature entries and the pop-up, not the other sections. It does nothing for
     * functions until initPresenters has created the presenter.
     */
    override fun reloadHomeContent() {
        homeContentPresenter?.loadHomeFunctions()
        initHomePopupPresenter()
    }

    /**
     * The banner is hidden when no banner ads exist. showBannerAds makes it visible again.
     */
    override fun showBannerEmpty() {
        banner?.visibility = View.GONE
    }

    /***
     * 展示广告标
     */
    override fun showPopupAds(ads: List<AdData>) {
        // Only the first ad is shown. The click listener is replaced on every call, so a click
        // always opens the most recent ad.
        ivTitleAd.visibility = View.VISIBLE
        val adData = ads[0]
        GlideUtil.loadRoundImage(getHostContext(),
                adData.picUrl, 10f, 15, R.drawable.bg_default_img, ivTitleAd
        )
        ivTitleAd.onClick {
            actionPointHelper?.onEvent("homepage",
                            "homepage_click_topbanner")
            openAdLink(adData)
        }
    }

    /**
     * Server feature data goes through the same badge and grid handling as the fixed entries, via
     * updateFeatureBadges.
     */
    override fun updateFunctions(functions: List<ModuleFunctionData>) {
        updateFeatureBadges(functions)
    }

    /**
     * Only the first achievement in the list is displayed. An empty list swaps in the placeholder
     * layout and leaves lastExam unchanged.
     */
    override fun showLastExam(list: MutableList<Achievement>) {
        swipeRefreshLayout.finishRefresh()
        if (ListUtils.isEmpty(list)) {
            layoutExam.visibility = View.GONE
            layoutNoExam.visibility = View.VISIBLE
        } else {
            layoutExam.visibility = View.VISIBLE
            layoutNoExam.visibility = View.GONE

            lastExam = list.first()
            lastExam?.run {
                lastExamNameTv.text = name
                // date is converted from a string to Long and formatted by DateUtils. A null date
                // leaves the previous text in place.
                date?.toLong()?.run {
                    examTimeTv.text = DateUtils.formatDate(this)
                }

                // Missing or empty ranks display as "无".
                rankClassTv.text = if (classRank.isNullOrEmpty()) "无" else classRank
                rankGradeTv.text = if (gradeRank.isNullOrEmpty()) "无" else gradeRank

                // The score sits above a label in the same text view. The span enlarges everything
                // before the label to 20sp. For example, score 95 with scoreType 1 gives "95\n总分";
                // indexOf returns 3, so "95\n" is enlarged.
                val markType: String = if (scoreType == 1) "总分" else "成绩"
                val desc = "$score\n$markType"
                val span = SpannableString(desc)
                span.setSpan(
                        AbsoluteSizeSpan(CommonUtils.sp2px(20f)), 0,
                        desc.indexOf(markType), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                totalScoreTv.text = span

                // The chart is made INVISIBLE rather than GONE, so it keeps its place in the
                // layout while the placeholder background shows.
                if (subjects.isNullOrEmpty()) {
                    noSubjectBgIv.visibility = View.VISIBLE
                    noSubjectBgIv.setBackgroundResource(R.drawable.bg_no_subject)
                    totalScoreTv.setBackgroundResource(R.drawable.bg_ffdfbf_corners_45dp)
                    lastExamChart.visibility = View.INVISIBLE

                } else {

                    noSubjectBgIv.visibility = View.GONE

                    lastExamChart.visibility = View.VISIBLE
                    // The placeholder background only suits the no-subject case, so it is cleared
                    // when the chart is drawn.
                    totalScoreTv.background = null
                    subjects?.let { subjectList ->
                        // 按学科名称配上学科颜色
                        if (subjectInfos.isNotEmpty()) {
                            subjectList.forEach { subject ->
                                subject.color = subjectInfos.find { it.subject == subject.name }?.color
                            }
                        }
                        setRadarData(lastExamChart, subjectList)
                    }
                }
            }

        }


    }

    /**
     * Only the first float ad is passed on, and only when the host is MainActivity.
     */
    override fun showFloatAds(ads: List<AdData>) {
        if (!ads.isEmpty()) {
            (activity as? MainActivity)?.showFloatAd(ads.first())
        }
    }

    /**
     * Autoplay and indicator dots need at least two ads. With a single ad the banner stays still
     * and shows no dots.
     */
    override fun showBannerAds(ads: List<AdData>) {
        banner?.run {
            visibility = View.VISIBLE
            setBannerData(R.layout.item_x_banner_ad, ads)
            setAutoPlayAble(!ListUtils.isEmpty(ads) && ads.size > 1)
            setPointsIsVisible(!ListUtils.isEmpty(ads) && ads.size > 1)
            // Binds each page as it is shown. It loads the image into ivPublicAccounts and opens
            // the ad on click. A model that is not AdData leaves its page unbound.
            setmAdapter(XBanner.XBannerAdapter { banner, model, view, position ->
                if (model is AdData) {
                    val ivAdImg: ImageView = view.findViewById(R.id.ivPublicAccounts)
                    GlideUtil.loadRoundImage(getActivity(),
                            model.picUrl, 8f, 15, R.drawable.bg_default_img, ivAdImg
                    )

                    view.setOnClickListener {
                        actionPointHelper?.onEvent("homepage",
                                "homepage_click_middlebanner")
                        openAdLink(model)
                    }
                }
            })
        }
    }

    /**
     * Appends to the list read by showLastExam. Because the lookup there uses find, the first
     * entry with a given name sets its colour.
     */
    override fun showSubjectInfos(subjects: MutableList<SubjectInfo>) {
        subjectInfos.addAll(subjects)
    }

    /**
     * 处理试卷去手写、拍照搜题、错题本入口的显示、更新角标和点击，其余功能交给列表
     **/
    @SuppressLint("NewApi")
    private fun updateFeatureBadges(list: List<ModuleFunctionData>) {
        // Three modules have their own fixed entry views outside the grid. If a module is missing
        // from the list, its group keeps its previous visibility. A listed entry with isShow false
        // becomes INVISIBLE, which keeps its layout space.
        val paperRemoveData = list.find { it.module == ModuleEnum.SJQH.getModule() }
        paperRemoveData?.run {
            paperRemoveGroup.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
            // The update badge shows only when hasUpdate is set, an icon URL exists, the group is
            // visible and the cache flag for module + version is still set. Clicking clears that
            // flag, so a new version brings the badge back.
            if (hasUpdate && updateIcon.isNotEmpty() && paperRemoveGroup.visibility == View.VISIBLE) {
                if (UserInfoSPCache.isShowFeatureUpdate(module + version)) {
                    GlideUtil.loadIcon(context, updateIcon, R.drawable.home_feature_icon_big_hot, paperRemoveUpdateIconIv)
                    paperRemoveUpdateIconIv.visibility = View.VISIBLE
                } else {
                    paperRemoveUpdateIconIv.visibility = View.GONE
                }
            } else {
                paperRemoveUpdateIconIv.visibility = View.GONE
            }
        }
        val photoSearchData = list.find { it.module == ModuleEnum.PZST.getModule() }
        photoSearchData?.run {
            photoSearchGroup.visibility = if (!isSpecialUser() && isShow) View.VISIBLE else View.INVISIBLE
            if (hasUpdate && updateIcon.isNotEmpty() && photoSearchGroup.visibility == View.VISIBLE) {
                if (UserInfoSPCache.isShowFeatureUpdate(module + version)) {
                    GlideUtil.loadIcon(context, updateIcon, R.drawable.home_feature_icon_big_hot, photoSearchUpdateIconIv)
                    photoSearchUpdateIconIv.visibility = View.VISIBLE
                } else {
                    photoSearchUpdateIconIv.visibility = View.GONE
                }
            } else {
                photoSearchUpdateIconIv.visibility = View.GONE
            }
        }
        val wrongQuestionData = list.find { it.module == ModuleEnum.AICTB.getModule() }
        wrongQuestionData?.run {
            wrongQuestionGroup.visibility = if (!isSpecialUser() && isShow) View.VISIBLE else View.INVISIBLE
            if (hasUpdate && updateIcon.isNotEmpty() && wrongQuestionGroup.visibility == View.VISIBLE) {
                if (UserInfoSPCache.isShowFeatureUpdate(module + version)) {
                    GlideUtil.loadIcon(context, updateIcon, R.drawable.home_feature_icon_big_hot, wrongQuestionUpdateIconIv)
                    wrongQuestionUpdateIconIv.visibility = View.VISIBLE
                } else {
                    wrongQuestionUpdateIconIv.visibility = View.GONE
                }
            } else {
                wrongQuestionUpdateIconIv.visibility = View.GONE
            }
        }

        // Handlers are re-attached on every call, even when the module was not in the list. Each
        // one clears its badge flag, logs the click and opens the recognize screen, passing its
        // page URL under "recognize_url_key".
        paperRemoveIv.onClick {
            UserInfoSPCache.setShowFeatureUpdate(paperRemoveData?.module + paperRemoveData?.version, false)
            actionPointHelper?.onEvent("homepage", "homepage_click_refurbish")
            ARouter.getInstance().build("/app/ArticleRecognizeActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withString(
                            "recognize_url_key",
                            Constants.getMobileHfs("uni_modules/hfs-fe-uni-h5/scanPages/paper/index"))
                    .navigation()
        }

        photoSearchIv.onClick {
            UserInfoSPCache.setShowFeatureUpdate(photoSearchData?.module + photoSearchData?.version, false)
            actionPointHelper?.onEvent("homepage", "homepage_click_searchquestions")

            ARouter.getInstance().build("/app/ArticleRecognizeActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withString(
                            "recognize_url_key",
                            Constants.getMobileHfs("uni_modules/hfs-fe-uni-h5/scanPages/topic/index?type="))
                    .navigation()
        }

        wrongQuestionIv.onClick {
            UserInfoSPCache.setShowFeatureUpdate(wrongQuestionData?.module + wrongQuestionData?.version, false)
            actionPointHelper?.onEvent("homepage", "homepage_click_mistakebook")
            ARouter.getInstance().build("/app/ArticleRecognizeActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withString(
                            "recognize_url_key",
                            Constants.getMobileHfs("uni_modules/hfs-fe-uni-h5/questionPages/index/photo"))
                    .navigation()
        }
        // The grid gets every shown entry except LX, WDCJ, YYDC, ZWPG and SYPC. For example, shown
        // entries [AICTB, LX, SJK] leave [AICTB, SJK].
        val realList = ArrayList(list.filter { it.isShow })
        if (realList.isNotEmpty()) {
            //先进行过滤
            realList.removeIf filter@{
                when (it.module) {
                    ModuleEnum.LX.getModule(),
                    ModuleEnum.WDCJ.getModule(),
                    ModuleEnum.YYDC.getModule(),
                    ModuleEnum.ZWPG.getModule(),
                    ModuleEnum.SYPC.getModule() -> return@filter true
                    else -> return@filter false
                }
            }
        }

        featureAdapter?.setNewData(realList)
    }

    /**
     * A room the user is already studying in opens the studying page, not the verify page.
     */
    override fun enterStudyRoom(bean: StudyRoomBean?) {
        openStudyRoom(true, bean)
    }

    /**
     * Gathers the items of every content block into one list; a null content adds none. Then it
     * ends the refresh.
     */
    override fun showHomeConfigs(config: HomeConfigs) {
        val itemList = ArrayList<HomeConfigs.Content.ItemsXX>()
        config.content?.forEach {
            itemList.addAll(it.items)
        }
        swipeRefreshLayout.finishRefresh()

    }


    /**
     * The title is hidden unless the caller passes false. When the fragment has no context, the
     * safe call means nothing starts.
     */
    private fun openWebPage(url: String, isHideTitle: Boolean = true) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("IS_HIDE_TITLE", isHideTitle)
        context?.startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    override fun showEnglishPlan(plan: EnglishPlan) {
        swipeRefreshLayout.finishRefresh()
        // Null counts show as 0. For example, 12 done out of a plan of 20 reads "（12/20）".
        planProgressTv.text = "（${plan.todayDone ?: 0}/${plan.todayPlan ?: 0}）"
        wordDoneNumTv?.text = "${plan.todayDone ?: 0}"
        wordTodoNumTv?.text = "${plan.todayUndo ?: 0}"
    }

    @SuppressLint("SetTextI18n")
    override fun showLearnTime(learnTime: LearnTime) {
        swipeRefreshLayout.finishRefresh()
        // The date header comes from the device clock, not from learnTime. It shows the day of the
        // month, then "month月 | weekday".
        val curMilliseconds = System.currentTimeMillis()
        dayTv.text = DateUtils.getDayOfMonth(curMilliseconds)
        dateInfoTv.text = "${DateUtils.getMonth(curMilliseconds)}月 | ${DateUtils.getWeekDay(curMilliseconds)}"
    }

    @SuppressLint("SetTextI18n")
    override fun showFamousWord(famousWord: FamousWord) {
        swipeRefreshLayout.finishRefresh()
        famousTv.text = famousWord.words
        nameTv.text = "——${famousWord.author}"
    }

    /**
     * Shows at most five rooms; for example, eight rooms show the first five. The
     * itemDecorationCount check adds the 6dp right spacing only once, so refreshes do not stack
     * the gaps. A fresh adapter is set on every call.
     */
    override fun showStudyRooms(roomList: MutableList<StudyRoomBean>) {
        if (roomList.isEmpty()) {
            layoutRoom.visibility = View.GONE
        } else {
            layoutRoom.visibility = View.VISIBLE
            roomRv.run {
                if (itemDecorationCount == 0) {
                    val space = CommonUtils.dp2px(getHostContext(), 6f)
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            outRect.right = space
                        }
                    })
                }
                val adapter = StudyRoomAdapter()
                adapter.setNewData(roomList.subList(0, Math.min(5, roomList.size)))
                // Tapping a listed room opens the verify page, because isStudying is false here.
                adapter.setOnItemClickListener { adapter, _, position ->
                    openStudyRoom(false, adapter.getItem(position) as? StudyRoomBean)
                }

                roomRv.adapter = adapter
                layoutManager =
                        LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            }

        }
    }

    /**
     * Switches the plan section between four states by toggling visibility. The two task states
     * return early on a null or empty list, which leaves the previous views in place. Progress is
     * finished/total; for example, 5 tasks with 2 unfinished read "（3/5）".
     */
    @SuppressLint("SetTextI18n")
    private fun showPlanState(
            type: HomePlanType,
            list: List<ScheduleBean>?
    ) {
        when (type) {
            HomePlanType.NO_PLAN -> {
                workPlanMoreTv.visibility = View.GONE
                workPlanProgressTv.visibility = View.GONE
                workPlanRv.visibility = View.GONE

                noWorkPlanTv.visibility = View.VISIBLE
                noWorkPlanTv.text = "养成良好习惯，提高学习成绩，从一份计划开始~"
                finishWorkPlanTv.visibility = View.GONE
                addWorkPlanTv.visibility = View.VISIBLE
            }

            HomePlanType.PLAN_TODAY_NO_TASK -> {
                workPlanMoreTv.visibility = View.VISIBLE
                workPlanRv.visibility = View.GONE
                workPlanProgressTv.visibility = View.GONE
                noWorkPlanTv.visibility = View.GONE
                finishWorkPlanTv.visibility = View.VISIBLE
                finishWorkPlanTv.text = "今天没有安排任务，休息一下吧~"
                addWorkPlanTv.visibility = View.GONE
            }

            HomePlanType.PLAN_TODAY_HAS_TASK_NO_COMPLETE -> {
                if (list.isNullOrEmpty()) return
                val filterUnfinish = ArrayList(list.filter { it.sign == -1 })

                workPlanMoreTv.visibility = View.VISIBLE
                workPlanRv.visibility = View.VISIBLE
                workPlanProgressTv.visibility = View.VISIBLE
                workPlanProgressTv.text = "（${list.size - filterUnfinish.size}/${list.size}）"

                noWorkPlanTv.visibility = View.GONE
                finishWorkPlanTv.visibility = View.GONE
                addWorkPlanTv.visibility = View.GONE
                // Lists at most three unfinished tasks; for example, five unfinished show the
                // first three. Any item click opens the schedule page.
                workPlanRv.let {
                    val adapter = WorkPlanAdapter()
                    adapter.setNewData(filterUnfinish.subList(
                            0,
                            Math.min(3, filterUnfinish.size)
                    ))
                    adapter.setOnItemClickListener { _, _, _ -> openWorkPlanSchedule() }
                    it.adapter = adapter
                    it.layoutManager = LinearLayoutManager(requireContext())
                }
            }

            HomePlanType.PLAN_TODAY_HAS_TASK_COMPLETED -> {
                if (list.isNullOrEmpty()) return
                val filterUnfinish = ArrayList(list.filter { it.sign == -1 })
                workPlanMoreTv.visibility = View.VISIBLE
                workPlanRv.visibility = View.GONE
                workPlanProgressTv.visibility = View.VISIBLE
                workPlanProgressTv.text = "（${list.size - filterUnfinish.size}/${list.size}）"

                noWorkPlanTv.visibility = View.GONE
                finishWorkPlanTv.visibility = View.VISIBLE
                finishWorkPlanTv.text = "今天的任务都已经完成了，休息一下吧~"
                addWorkPlanTv.visibility = View.GONE
            }
        }
    }


    /**
     * A null room does nothing. Otherwise roomId is appended as the query, and the flag chooses
     * between the studying page and the verify page.
     */
    private fun openStudyRoom(isStudying: Boolean, data: StudyRoomBean?) {
        if (data != null) {
            openWebPage(
                    if (isStudying) Constants.getMobileHfs("studyRoom/room/roomStudying") + "?roomId=${data.roomId}" else Constants.getMobileHfs(
                            "studyRoom/room/verifyPage"
                    ) + "?roomId=${data.roomId}"
            )
        }
    }

    /**
     * 设置雷达图数据
     * @param list 雷达图数据
     */
    private fun setRadarData(chart: RadarChart, list: List<Subject>) {
        // Builds three parallel lists in subject order, one position per radar axis. The list must
        // be non-empty, because the label formatter takes the index modulo subjects.size;
        // showLastExam only calls this from its non-empty branch.
        val entries = ArrayList<RadarEntry>()
        val subjects = ArrayList<String>()
        val colors = ArrayList<Int>()
        list.forEach {
            // A subject without a color string keeps the axis's default black, so every label has
            // its own entry. parseColor expects a value such as "#RRGGBB".
            colors.add(if (it.color.isNullOrEmpty()) Color.BLACK else Color.parseColor(it.color))
            // Each axis label shows the name and the raw score on two lines. For scoreType 2 the
            // plotted value comes from gradeToScore; otherwise the score string is parsed as a
            // float, and a null score becomes 0.
            subjects.add("${it.name}\n${it.score}")
            if (lastExam?.scoreType == 2) {
                entries.add(RadarEntry(gradeToScore(it.score?:"")))//雷达图数据
            } else {
                entries.add(RadarEntry(it.score?.toFloat() ?: 0f))//雷达图数据
            }
        }
        // Per-label colours are applied only when at least one subject carries a colour. Otherwise
        // the axis keeps its configured text colour.
        if (list.any { !it.color.isNullOrEmpty() }){
            chart.xAxis.setTextColors(colors)
        }
        chart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Maps an axis position to its label by index. For example, with 4 subjects a
                // value of 5 gives index 1.
                return subjects[value.toInt() % subjects.size]
            }
        }

        // Letter grades top out at 100, so the maximum is fixed there and an A reaches the outer
        // ring. Numeric scores let the chart compute the maximum from the data.
        if (lastExam?.scoreType == 2) {
            chart.yAxis.setAxisMaximum(100f) //成绩最大值
        } else {
            chart.yAxis.resetAxisMaximum()
        }


        val radarDataSet = RadarDataSet(entries, "")
        radarDataSet.color = Color.parseColor("#FFB161")
        radarDataSet.setFillAlpha(70) //透明度
        radarDataSet.fillColor = Color.parseColor("#FFDFBF") //填充颜色
        radarDataSet.setDrawFilled(true) //是否填充颜色

        radarDataSet.lineWidth = 2F //线宽
        radarDataSet.valueTextSize = 6F
        // These colours only matter if values are drawn; setDrawValues(false) below keeps them
        // hidden.
        radarDataSet.setValueTextColors(colors)
        radarDataSet.setDrawHighlightIndicators(false)
        radarDataSet.setDrawValues(false) //不显示基点数值

        val radarData = RadarData(radarDataSet)

        radarData.setValueTextSize(10f)
        chart.data = radarData
        chart.invalidate()
    }

    /**
     * Runs once from initView. Touch is disabled, so the chart is display-only, and the empty
     * state shows "暂无数据" until setRadarData assigns data.
     */
    private fun initRadarChart(chart: RadarChart) {
        val description = Description()
        description.text = ""
        chart.setLogEnabled(true)
        chart.setNoDataText("暂无数据")
        //不显示数据描述
        chart.description = description
        //设置网是否为圆形
        chart.setWebIsCircle(true)
        //设置是否可以触摸
        chart.setTouchEnabled(false)
        //设置web线宽度
        chart.setWebLineWidth(1f)
        //设置网圆圈宽度
        chart.setWebLineWidthInner(1f)
        //设置网透明度
        chart.setWebAlpha(255)
        //设置网线颜色
        chart.setWebColor(Color.parseColor("#FFD0A0"))
        //设置网圆圈颜色
        chart.setWebColorInner(Color.parseColor("#FFD0A0"))

        //设置动画
        chart.animateXY(
                1400, 1400,
                Easing.EaseInOutQuad, Easing.EaseInOutQuad
        )
        // A granularity of 1 gives one label per whole-number axis position, which matches the
        // index lookup in setRadarData's formatter.
        val xAxis = chart.xAxis
        //设置X轴上标签的文本大小
        xAxis.textSize = 13f
        //设置分隔度
        xAxis.granularity = 1f
        xAxis.yOffset = 10f
        xAxis.xOffset = 0f
        xAxis.lableWidthOffset = 8f
        //设置YAxis
        val yAxis = chart.yAxis
        //设置起点
        yAxis.axisMinimum = 0f
        // The Y axis stays enabled so that its minimum of 0 and the five forced ring steps take
        // effect, but its labels are not drawn.
        yAxis.isEnabled = true
        yAxis.setDrawLabels(false)
        yAxis.setLabelCount(5, true)
        // The single data set needs no legend.
        val legend = chart.legend
        legend.isEnabled = false
    }

    /**
     * The app-level helper picks a handler for the ad and builds its intent. A null intent means
     * the click does nothing. CLEAR_TOP with NEW_TASK starts the target from this context.
     */
    private fun openAdLink(ad: AdData) {
        val adHandler = HfsApp.getInstance().intentHelp.getAdHandler(
                getActivity(), ad
        )
        val intent = adHandler.getIntent(getActivity(), ad)
        if (intent != null) {
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    //home弹出评分框
    override fun showRatingDialog(popup: Popup) {
        // Requires context to be an Activity and the host activity to implement BaseView;
        // otherwise the casts throw.
        AppRatingDialog(
                context as Activity, popup._id,
                getActivity() as BaseView
        ).show()
    }

    override fun onPopupClosed(popup: Popup) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onViewCreated, which runs again when the view is recreated.
        EventBus.getDefault().unregister(this)
    }
}
