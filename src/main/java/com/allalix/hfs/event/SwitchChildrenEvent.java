/*
 * A mutable holder: studentId is null until setStudentId, and the getter returns it unchanged.
 */
package com.allalix.hfs.event;

/**
 * The user picked another of the linked students.
 */
public class SwitchChildrenEvent {
    private String studentId;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
