/*
 * Has no members of its own; all behaviour comes from SimpleModule.
 */
package com.dorritor.global.modules.test_mode;

import com.dorritor.global.modules.SimpleModule;

public class TestModeModule extends SimpleModule {
}
