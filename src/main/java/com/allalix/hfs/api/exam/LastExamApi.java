/*
 * One entry point: the BaseView passed in gives the implementation a Context plus the screen's
 * progress and toast calls, and ExamPage picks which page opens.
 */
package com.allalix.hfs.api.exam;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.allalix.hfs.base.BaseView;
import com.allalix.hfs.score.enums.ExamPage;

/**
 * Opens a page of the student's last exam; provided through ARouter by the score module.
 */
public interface LastExamApi extends IProvider {
    void openExamPage(BaseView view, ExamPage page);
}
