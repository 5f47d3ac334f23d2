/*
 * Checks OptionsBuilderBase's property delegates. A required option makes build fail until it is
 * set, and the built options keep using the builder's store.
 */
package client.options

import aws.smithy.kotlin.runtime.client.SdkClientOption
import aws.smithy.kotlin.runtime.client.SdkLogMode
import aws.smithy.kotlin.runtime.util.AttributeKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class ClientOptionsTest {
    private val region = AttributeKey<Any>("Region")
    private val operation = AttributeKey<Any>("OperationName")

    private class OperationOptions(region: AttributeKey<Any>, operation: AttributeKey<Any>) : OptionsBuilderBase() {
        // requiredOption marks the key so build rejects the builder when it is absent; delegateFor
        // reads and writes the key without that check.
        var region: Any? by requiredOption(region)
        var operationName: Any? by delegateFor(operation)
    }

    @Test fun buildSharesTheBuilderStoreAndChecksRequiredKeys() {
        val builder = OperationOptions(region, operation).apply { operationName = "GetId" }
        val error = assertThrows(IllegalArgumentException::class.java) { builder.build() }
        // The message names the key by its AttributeKey name, Region.
        assertEquals("ClientOptionsBuilder: Region is a required property", error.message)

        builder.region = "eu-west-1"
        val options = builder.build()
        assertEquals("eu-west-1", options.getOrNull(region))
        // Clearing the builder property after build removes the key from the built options, which
        // shows that both share one store.
        builder.operationName = null
        assertFalse(options.contains(operation))
        // group2 reads SdkClientOption.LogMode, giving Default when it is unset, and follows a
        // later write made through the options.
        assertEquals(SdkLogMode.Default, options.group2)
        options[SdkClientOption.LogMode] = SdkLogMode.LogRequest
        assertEquals(SdkLogMode.LogRequest, options.group2)
    }
}
