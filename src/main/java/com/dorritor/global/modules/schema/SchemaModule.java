/*
 * Declares a module that adds nothing to SimpleModule's behavior.
 */
package com.dorritor.global.modules.schema;

import com.dorritor.global.modules.SimpleModule;

public class SchemaModule extends SimpleModule {
}
