package com.welsabex.support;

/**
 * 先进先出的队列
 *
 * @param <T> Type
 */
public class LinkedQueue<T> extends SimpleQueue<T> {
    private static final long serialVersionUID = -4114786347960826192L;

    /**
     * 队列入列
     *
     * @param t 入对象
     * @return 是否成功入列
     */
    @Override
    public boolean offer(T t) {
        // offer adds at the tail and remove takes from the head, giving first-in, first-out order.
        return super.offerLast(t);
    }

    /**
     * 队列出列
     *
     * @return 出对象
     */
    @Override
    public T remove() {
        return super.removeFirst();
    }
}
