// Stand-in for the printer SDK's driver status callback: told the printer uid and its new status.
package com.sankuai.saas.foundation.printer.listener;

public interface OnPrinterDriverStatusListener {

    void onDriverStatusChange(String puid, int status);
}
