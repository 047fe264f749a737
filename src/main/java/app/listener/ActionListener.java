/*
 * Called once per NetFunnel.start: directly when the queue is off, otherwise from MessageHandler.
 */
package app.listener;

/**
 * The traffic queue's answer to a waiting request: passed, try again, or blocked.
 */
public interface ActionListener {
    void proceed();

    void retry();

    void showNetfunnelBlock();
}
