/*
 * Has a single constant, PAPER_ANALYSIS, the only page it names.
 */
package com.allalix.hfs.score.enums;

/**
 * The pages of an exam report.
 */
public enum ExamPage {
    PAPER_ANALYSIS
}
