package com.lorvalio.ui.model;

import com.lorvalio.bean.PresentBean;

/**
 * The gift house's paged gift list.
 */
public class PresentDataStore extends PagedDataStore<PresentBean> {
}
