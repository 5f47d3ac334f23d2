/*
 * An absent key yields SdkLogMode.Default, and a stored value that is not an SdkLogMode throws
 * ClassCastException.
 */
package client.options

import aws.smithy.kotlin.runtime.client.SdkClientOption
import aws.smithy.kotlin.runtime.client.SdkLogMode

val ClientOptions.group2: SdkLogMode get() = getOrNull(SdkClientOption.LogMode) as SdkLogMode? ?: SdkLogMode.Default
