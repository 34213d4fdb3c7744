package com.sina.weibocamera.common.base.adapter;

/**
 * IAdapter 一个 BaseItem<->一种类型视图的类型,因此需允许View类型
 */
public interface IAdapter<T> {

    /**
     * Each distinct getItemType value selects one BaseItem kind and one view type, so equal items
     * must return equal types.
     */
    public T getItem(int position);

    /**
     * 获取原始数据list的大小
     *
     * @return
     */
    public int getDataSize();

    /**
     * Notify data set changed.
     */
    public void notifyDataSetChanged();

    /**
     * 把对应的视图类型的实例创建
     *
     * @return
     */
    public BaseItem<T> createItem(Object type);

    /**
     * 把存在list中的对象转换成新的格式,它是由getItemType返回的类型确定的
     *
     * @param type 类型
     * @param data 数据
     * @return
     */
    T getConvertedData(T data, Object type);

    /**
     * 获得对象属于哪种类型的view
     *
     * @param t
     * @return
     */
    public Object getItemType(T t);

}
