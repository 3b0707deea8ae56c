package cn.pelrolor.readerlib.device;

/**
 * Callback for each tag seen during inventory; it gets the EPC as upper-case hex.
 */
public interface OnInventoryTag {
    /**
     * 读取标签
     * @param tagData 标签数据
     */
    void onTag(String tagData);
}
