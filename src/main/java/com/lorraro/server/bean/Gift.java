package com.lorraro.server.bean;

/**
 * One gift of the local gift table; coin 0 marks the free gift.
 */
public class Gift {
    public int id = 0;
    public String alias = "";// 表情别名, 如 [gift_001]
    public int gift_icon = 0;// 图标资源id
    public String name = "";
    public int coin = 0;// 价格
    public int free_num = 0;// 免费数量
}
