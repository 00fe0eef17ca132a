package com.zenriza.engine.log.engine;

import com.zenriza.engine.common.delivery.DeliveryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.stream.FactoryConfigurationError;

/**
 * A class wrapping the com.zenriza.engine.common.delivery.DeliveryBuilder class.
 */
public class DeliveryBuilderWrapper {

	/**
	 * The actual builder
	 */
	private DeliveryBuilder builder;

	/**
	 * Constructor.
	 * 
	 * @param deliveryId
	 * @param user
	 * @param versionName
	 * @param desc
	 * @param innerDeliveriesValues
	 * @param innerDeliveriesNames
	 * @param dateToUseAsBuildDate
	 */
	public DeliveryBuilderWrapper(final String deliveryId, final String user,
			final String versionName, final String desc,
			final Map<String, Map<String, String>> innerDeliveriesValues,
			final List<String> innerDeliveriesNames, Date dateToUseAsBuildDate) {
		// All seven arguments go straight to DeliveryBuilder with no checks here, so null or empty
		// values are handled by that class.
		this.builder = new DeliveryBuilder(deliveryId, user, versionName, desc,
				innerDeliveriesValues, innerDeliveriesNames,
				dateToUseAsBuildDate);
	}

	/**
	 * Constructor.
	 * 
	 * @param deliveryId
	 * @param user
	 * @param versionName
	 * @param desc
	 * @param innerDeliveriesValues
	 * @param innerDeliveriesNames
	 */
	public DeliveryBuilderWrapper(final String deliveryId, final String user,
			final String versionName, final String desc,
			final Map<String, Map<String, String>> innerDeliveriesValues,
			final List<String> innerDeliveriesNames) {
		// This matches the constructor above except that no build date argument is passed.
		this.builder = new DeliveryBuilder(deliveryId, user, versionName, desc,
				innerDeliveriesValues, innerDeliveriesNames);
	}

	/**
	 * Constructor.
	 * 
	 * @param contextName
	 */
	public DeliveryBuilderWrapper(String contextName) {
		this.builder = new DeliveryBuilder(contextName);
	}

	/**
	 * Build a delivery.
	 * 
	 * @param pis
	 * @param pos
	 * @throws FactoryConfigurationError
	 * @throws Exception
	 */
	public void build(InputStream pis, OutputStream pos)
			throws FactoryConfigurationError, Exception {
		// Both streams are handed to the builder as given; this wrapper neither opens nor closes
		// them, and exceptions pass through unchanged.
		this.builder.build(pis, pos);
	}

	/**
	 * Get a checksum from the builder.
	 * 
	 * @return a checksum.
	 */
	public String getChecksum() {
		return this.builder.getChecksum();
	}

	/**
	 * Create a pipe from the builder.
	 * 
	 * @param pis
	 * @return A pipe.
	 * @throws IOException
	 */
	public InputStream pipedBuild(InputStream pis) throws IOException {
		// The stream the builder returns is handed back as is.
		return this.builder.pipedBuild(pis);
	}
}
