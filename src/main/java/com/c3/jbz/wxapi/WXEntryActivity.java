package com.c3.jbz.wxapi;

/**
 * WeChat comes back here after a share; the answer goes to the page that asked.
 */
public class WXEntryActivity extends WXPayEntryActivity {
}
