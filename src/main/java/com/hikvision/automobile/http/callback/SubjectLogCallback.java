package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.SubjectLog;

import java.util.List;

/**
 * Description 主题回调
 */
public interface SubjectLogCallback {

    /**
     * Reports the list of categories together with its size.
     */
    void onSubjectLogs(int count, List<SubjectLog> subjectLogList);

    void onError(String msg);
}
