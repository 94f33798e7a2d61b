package com.zalriro.blelibrary.bleinterface;

public interface SendFailListener {

    // A write went unanswered through all its retries.
    void onSendDataFail();
}
