// Stand-in for the Telpo POS device SDK's cash drawer. This host has no Telpo cash drawer, so
// opening and closing it do nothing.
package com.telpo.tps550.api.moneybox;

public class MoneyBox {
    private MoneyBox() {
    }

    public static void open() {
    }

    public static void close() {
    }
}
