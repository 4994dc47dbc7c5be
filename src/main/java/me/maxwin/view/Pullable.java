/*
 * Lets a view tell the pull layout whether pulling down or up may start.
 */
package me.maxwin.view;

public interface Pullable {
    /**
     * 判断是否可以下拉，如果可以执行下拉刷新
     */
    public boolean canPullDown();

    /**
     * 判断是否可以上拉，如果可以执行上拉加载
     */
    public boolean canPullUp();
}
