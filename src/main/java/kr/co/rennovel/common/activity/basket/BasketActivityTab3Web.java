/*
 * Sets tab 2 and this page after the parent's field initialisers have run, so onCreate uses them.
 */
package kr.co.rennovel.common.activity.basket;

/**
 * Web version of the saved basket (basketJSP character 2 is 'Y'): the enter-a-code web tab's
 * screen on jsp_beldenixList.
 */
public class BasketActivityTab3Web extends BasketActivityTab2Web {
    public BasketActivityTab3Web() {
        tab = 2;
        page = "/basket?attribute=jsp_beldenixList";
    }
}
