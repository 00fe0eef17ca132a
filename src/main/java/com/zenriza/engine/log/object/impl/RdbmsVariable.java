/*
 * Mutable holder for one engine variable's name, type, source, string value and a numeric
 * cumulative value, with no checks on any input.
 */
package com.zenriza.engine.log.object.impl;

import com.zenriza.engine.log.object.IEngineVariable;

import java.math.BigDecimal;

/**
 * The Class RdbmsVariable.
 */
public class RdbmsVariable implements IEngineVariable {

	/** The name. */
	String name;

	/** The cumulative value. */
	Object cumulativeValue;

	String value;

	String source;

	String type;


	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Object getType() {
		return type;
	}

	/**
	 * Each setCumulativeValue overload stores its boxed argument as is in the shared Object field,
	 * so the last call wins and keeps its numeric type; for example, setting Long 5 and then
	 * Double 2.5 leaves a Double.
	 */
	@Override
	public void setCumulativeValue(Integer value) {
		this.cumulativeValue = value;
	}
	@Override
	public void setCumulativeValue(Long value) {
		this.cumulativeValue = value;
	}
	@Override
	public void setCumulativeValue(Double value) {
		this.cumulativeValue = value;
	}
	@Override
	public void setCumulativeValue(BigDecimal cumul) {
		this.cumulativeValue = cumul;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
