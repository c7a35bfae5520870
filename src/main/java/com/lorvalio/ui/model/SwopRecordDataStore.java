package com.lorvalio.ui.model;

import com.lorvalio.bean.SwopBean;

/**
 * The user's paged gift exchange records.
 */
public class SwopRecordDataStore extends PagedDataStore<SwopBean> {
}
