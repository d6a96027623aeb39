package com.evrinia.yueliao.module_base.funtion.other.PickerView.mode;

/**
 * Implement on model objects so a picker has text to show for each.
 */
public interface IPickerViewData {
    /**
     * PickerView获取mode 的text
     * ！！！如果要显示在PickerView的文本内容必须是此方法的返回值
     * 不要在自定义的额外添加getPickerViewText的get方法，不要去实现他
     * <p>
     * PS:
     * 此处请注意！！！ 为了引用第三方 黄色的警告可以忽略， 而且可以避免代码混淆错误
     *
     * @return
     */
    String getPickerViewText();
}
