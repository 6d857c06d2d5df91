package net.belrirel.doctor.adapter;

/**
 * 城市分组的列表适配器。现在只作为MDoctorPagerAdapter中一个字段的类型，没有页面创建它。
 */
public class GroupTypeCityAdapter {
}
