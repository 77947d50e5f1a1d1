/*
 * Holds the modules of one disk; getModules hands out the live list, which callers add to
 * directly.
 */
package com.fennobex.build;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品盘：盘中包含的模块
 */
public class SetupDisk {
    private List modules = new ArrayList();

    public List getModules() {
        return modules;
    }
}
