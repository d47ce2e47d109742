/*
 * Checks that the plug-in's logger is one shared instance. It checks that asking Messages for an
 * image key it does not know returns that key and logs "Unknown image tag" with the key through
 * that logger. It also checks that Messages' static strings hold the values of the messages
 * resource bundle.
 */
package com.ibm.lconn.client.bizcard.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.jupiter.api.Test;

class ActivatorTest {

	@Test
	void sharedLoggerResolvesTheUnknownImageTagAndMessagesHoldTheBundle() {
		Logger logger = Activator.getLogger();
		assertSame(logger, Activator.getLogger());
		final List<LogRecord> records = new ArrayList<LogRecord>();
		// Collects every record published while it is attached, so the logged text can be read
		// after the call.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		logger.addHandler(handler);
		try {
			assertEquals("folder.gif", Messages.getImageKey("folder.gif", true));
		} finally {
			// Removed in finally so the shared logger stops feeding this list even when the
			// assertion above fails.
			logger.removeHandler(handler);
		}
		// formatMessage fills in any record parameters, so the check holds whether the key was
		// logged inline or as an argument.
		assertEquals("Unknown image tag: folder.gif", new SimpleFormatter().formatMessage(records.get(0)));

		ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.lconn.client.bizcard.extension.messages");
		assertEquals(bundle.getString("str_generic_error"), Messages.str_generic_error);
		assertEquals(bundle.getString("str_client_common_feature_notimplemented"),
				Messages.str_client_common_feature_notimplemented);
	}
}
