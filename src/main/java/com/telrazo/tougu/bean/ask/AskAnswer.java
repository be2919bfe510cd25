package com.telrazo.tougu.bean.ask;

import com.telrazo.tougu.bean.BaseCode;

/**
 * Reply to an answer request; only errNo and errMsg are read.
 */
public class AskAnswer extends BaseCode {

}
