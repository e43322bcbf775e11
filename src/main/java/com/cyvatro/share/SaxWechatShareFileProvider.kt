/*
 * Subclasses FileProvider without adding behavior, giving it its own class.
 */
package com.cyvatro.share

import androidx.core.content.FileProvider

class SaxWechatShareFileProvider : FileProvider()
