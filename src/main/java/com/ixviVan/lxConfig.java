/*
 * Holds app-wide settings: a root folder name and two mutable fence values.
 */
package com.ixviVan;

public class lxConfig {
    /**
     * lxConfig
     * 定义了本程序需要用到的配置
     * **/

    /// 项目根文件夹，方便管理
    public final static String FolderName="SYMA PRO";


    public static int Fence_Altitude;
    public static int Fence_Height;
}
