/*
 * Decodes an Unarchived member stream into a new instance of a class through reflection. The
 * constructor indexes the class's public fields by a 16-bit name hash. decode then reads hashed
 * members until a non-positive hash, matching each one to a field and choosing a reader from the
 * field's type. Numbers arrive as doubles and are narrowed with casts. Arrays of arrays, object
 * arrays and object fields are handed to PicassoModuleUtil.decodeObject.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.Unarchived;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * model的相关反射信息
 * */
public class ModelInfo<T> {

	/**
	 * Keys are the low 16 bits of String.hashCode of the field name, or of the PCSField name. Two
	 * names sharing those bits collide, and the field met later in getFields order replaces the
	 * earlier one.
	 */
	private SparseArray<Field> fieldMap = new SparseArray<>();
	private Class<T> clazz;

	public ModelInfo(Class<T> clazz) {
		for (Field field : clazz.getFields()) {
			// For example, "name".hashCode() is 3373707, and masking with 0x0ffff gives 31371. The
			// mask keeps every key in 0..65535.
			int hash = field.getName().hashCode() & 0x0ffff;
			PCSIgnored ignored = field.getAnnotation(PCSIgnored.class);
			// Ignored fields never enter the map, so decode skips their members in the stream.
			if (ignored != null) {
				continue;
			}
			PCSField pcdField = field.getAnnotation(PCSField.class);
			// A non-empty PCSField name replaces the Java field name as the key; an empty name
			// falls back to the field name.
			if (null != pcdField && !TextUtils.isEmpty(pcdField.name())) {
				hash = pcdField.name().hashCode() & 0x0ffff;
			}
			// A name whose masked hash is 0 is stored here, but decode never looks up 0 because it
			// only handles hashes above 0.
			fieldMap.put(hash, field);
		}
		this.clazz = clazz;
	}

	/**
	 * Returns null rather than an empty array when the stream holds no elements. Every read helper
	 * below follows the same rule.
	 */
	private Boolean[] readBoxedBooleans(Unarchived ua) throws Exception {
		boolean[] bools = ua.readBoolArray();
		Boolean[] boxed = null;
		if (bools != null && bools.length != 0) {
			boxed = new Boolean[bools.length];
			for (int i = 0; i < bools.length; i++) {
				boxed[i] = bools[i];
			}
		}
		return boxed;
	}

	private Double[] readBoxedDoubles(Unarchived ua) throws Exception {
		double[] dds = ua.readDoubleArray();
		Double[] boxed = null;
		if (dds != null && dds.length != 0) {
			boxed = new Double[dds.length];
			for (int i = 0; i < dds.length; i++)
				boxed[i] = dds[i];
		}
		return boxed;
	}

	/**
	 * The stream only carries double arrays, so each element is narrowed with a float cast.
	 */
	private float[] readFloats(Unarchived ua) throws Exception {
		double[] dds = ua.readDoubleArray();
		float[] floats = null;
		if (dds != null && dds.length != 0) {
			floats = new float[dds.length];
			for (int i = 0; i < dds.length; i++) {
				floats[i] = (float) dds[i];
			}
		}
		return floats;
	}

	private Float[] readBoxedFloats(Unarchived ua) throws Exception {
		double[] dds = ua.readDoubleArray();
		Float[] floats = null;
		if (dds != null && dds.length != 0) {
			floats = new Float[dds.length];
			for (int i = 0; i < dds.length; i++) {
				floats[i] = (float) dds[i];
			}
		}
		return floats;
	}

	/**
	 * The int cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. Values beyond int
	 * range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
	 */
	private int[] readInts(Unarchived ua) throws Exception {
		double[] dds = ua.readDoubleArray();
		int[] ints = null;
		if (dds != null && dds.length != 0) {
			ints = new int[dds.length];
			for (int i = 0; i < dds.length; i++) {
				ints[i] = (int) dds[i];
			}
		}
		return ints;
	}

	private Integer[] readBoxedInts(Unarchived ua) throws Exception {
		double[] dds = ua.readDoubleArray();
		Integer[] ints = null;
		if (dds != null && dds.length != 0) {
			ints = new Integer[dds.length];
			for (int i = 0; i < dds.length; i++) {
				ints[i] = (int) dds[i];
			}
		}
		return ints;
	}

	/**
	 * As with ints, the long cast truncates toward zero and clamps values beyond long range.
	 */
	private long[] readLongs(Unarchived ua) throws Exception {
		double[] dds = ua.readDoubleArray();
		long[] longs = null;
		if (dds != null && dds.length != 0) {
			longs = new long[dds.length];
			for (int i = 0; i < dds.length; i++) {
				longs[i] = (long) dds[i];
			}
		}
		return longs;
	}

	private Long[] readBoxedLongs(Unarchived ua) throws Exception {
		double[] dds = ua.readDoubleArray();
		Long[] longs = null;
		if (dds != null && dds.length != 0) {
			longs = new Long[dds.length];
			for (int i = 0; i < dds.length; i++) {
				longs[i] = (long) dds[i];
			}
		}
		return longs;
	}

	/**
	 * The class needs an accessible no-arg constructor. Any exception stops decoding and returns
	 * the object as filled so far, or null if construction itself failed.
	 */
	public T decode(Unarchived ua) {
		T object = null;
		try {
			object = clazz.newInstance();
			while (true) {
				// Each loop pass consumes one member: its hash followed by its value.
				int hash = ua.readMemberHash16();
				// A hash of 0 or below marks the end of this object's members.
				if (hash > 0) {
					Field field = fieldMap.get(hash);
					if (field == null) {
						// Unknown members are skipped so the stream stays aligned for the next
						// hash.
						ua.skipAny();
						continue;
					}
					Class fieldType = field.getType();
					field.setAccessible(true);
					if (fieldType == String.class) {
						field.set(object, ua.readString());
						continue;
					} else if (fieldType == boolean.class || fieldType == Boolean.class) {
						field.set(object, ua.readBoolean());
						continue;
					} else if (fieldType == int.class || fieldType == Integer.class) {
						// Integer and Integer-boxed fields both receive an autoboxed int,
						// truncated from the stream's double.
						field.set(object, (int) ua.readDouble());
						continue;
					} else if (fieldType == long.class || fieldType == Long.class) {
						field.set(object, (long) ua.readDouble());
						continue;
					} else if (fieldType == float.class || fieldType == Float.class) {
						field.set(object, (float) ua.readDouble());
						continue;
					} else if (fieldType == double.class || fieldType == Double.class) {
						field.set(object, ua.readDouble());
						continue;
					} else if (fieldType == double[].class) {
						// A null or empty array leaves the field at its initial value instead of
						// setting an empty array. The flat-array branches below do the same.
						double[] dds = ua.readDoubleArray();
						if (dds != null && dds.length != 0) {
							field.set(object, dds);
						}
						continue;
					} else if (fieldType == Double[].class) {
						double[] dds = ua.readDoubleArray();
						if (dds != null && dds.length != 0) {
							Double[] destDd = new Double[dds.length];
							for (int i = 0; i < dds.length; i++)
								destDd[i] = dds[i];
							field.set(object, destDd);
						}
						continue;
					} else if (fieldType == boolean[].class) {
						boolean[] bools = ua.readBoolArray();
						if (bools != null && bools.length != 0) {
							field.set(object, bools);
						}
						continue;
					} else if (fieldType == Boolean[].class) {
						boolean[] bools = ua.readBoolArray();
						if (bools != null && bools.length != 0) {
							Boolean[] destBool = new Boolean[bools.length];
							for (int i = 0; i < bools.length; i++)
								destBool[i] = bools[i];
							field.set(object, destBool);
						}
						continue;
					} else if (fieldType == String[].class) {
						String[] strs = ua.readStringArray();
						if (strs != null && strs.length != 0) {
							field.set(object, strs);
						}
						continue;
					} else if (fieldType == int[].class) {
						double[] dds = ua.readDoubleArray();
						int[] ints = null;
						if (dds != null && dds.length != 0) {
							ints = new int[dds.length];
							for (int i = 0; i < dds.length; i++)
								ints[i] = (int) dds[i];
							field.set(object, ints);
						}
						continue;
					} else if (fieldType == Integer[].class) {
						double[] dds = ua.readDoubleArray();
						if (dds != null && dds.length != 0) {
							Integer[] destInt = new Integer[dds.length];
							for (int i = 0; i < dds.length; i++)
								destInt[i] = (int) dds[i];
							field.set(object, destInt);
						}
						continue;
					} else if (fieldType == float[].class) {
						double[] dds = ua.readDoubleArray();
						float[] ints = null;
						if (dds != null && dds.length != 0) {
							ints = new float[dds.length];
							for (int i = 0; i < dds.length; i++)
								ints[i] = (float) dds[i];
							field.set(object, ints);
						}
						continue;
					} else if (fieldType == Float[].class) {
						double[] dds = ua.readDoubleArray();
						if (dds != null && dds.length != 0) {
							Float[] destFloat = new Float[dds.length];
							for (int i = 0; i < dds.length; i++)
								destFloat[i] = (float) dds[i];
							field.set(object, destFloat);
						}
						continue;
					} else if (fieldType == long[].class) {
						double[] dds = ua.readDoubleArray();
						long[] ints = null;
						if (dds != null && dds.length != 0) {
							ints = new long[dds.length];
							for (int i = 0; i < dds.length; i++)
								ints[i] = (long) dds[i];
							field.set(object, ints);
						}
						continue;
					} else if (fieldType == Long[].class) {
						double[] dds = ua.readDoubleArray();
						if (dds != null && dds.length != 0) {
							Long[] destLong = new Long[dds.length];
							for (int i = 0; i < dds.length; i++)
								destLong[i] = (long) dds[i];
							field.set(object, destLong);
						}
						continue;
					} else if (fieldType.isArray()) {
						Object nestedArray = null;
						Class componentType = fieldType.getComponentType();
						byte t = ua.peek();
						// 78 ('N') 得到空数组，65 ('A') 逐个读取子数组，其余为 null
						if (t == 78) {
							nestedArray = Array.newInstance(componentType, 0);
						} else if (t == 65) {
							// The row count is read with the same 16-bit reader used for member
							// hashes.
							int len = ua.readMemberHash16();
							nestedArray = Array.newInstance(componentType, len);
							for (int i = 0; i < len; i++) {
								// Rows built by the local helpers come back null when empty, while
								// readStringArray, readDoubleArray and readBoolArray rows are
								// stored exactly as returned.
								if (componentType == String[].class) {
									Array.set(nestedArray, i, ua.readStringArray());
								} else if (componentType == double[].class) {
									Array.set(nestedArray, i, ua.readDoubleArray());
								} else if (componentType == Double[].class) {
									Array.set(nestedArray, i, readBoxedDoubles(ua));
								} else if (componentType == boolean[].class) {
									Array.set(nestedArray, i, ua.readBoolArray());
								} else if (componentType == Boolean[].class) {
									Array.set(nestedArray, i, readBoxedBooleans(ua));
								} else if (componentType == int[].class) {
									Array.set(nestedArray, i, readInts(ua));
								} else if (componentType == Integer[].class) {
									Array.set(nestedArray, i, readBoxedInts(ua));
								} else if (componentType == float[].class) {
									Array.set(nestedArray, i, readFloats(ua));
								} else if (componentType == Float[].class) {
									Array.set(nestedArray, i, readBoxedFloats(ua));
								} else if (componentType == long[].class) {
									Array.set(nestedArray, i, readLongs(ua));
								} else if (componentType == Long[].class) {
									Array.set(nestedArray, i, readBoxedLongs(ua));
								} else {
									// Any other component type is decoded element by element as a
									// nested object.
									Array.set(nestedArray, i, PicassoModuleUtil.decodeObject(ua, componentType));
								}
							}
						}
						// For a tag other than the two checked, nestedArray is still null here, so
						// the field is set to null.
						field.set(object, nestedArray);
						continue;
					}
					// Every remaining non-array type, including other boxed or custom classes, is
					// decoded recursively by type.
					field.set(object, PicassoModuleUtil.decodeObject(ua, fieldType));
					continue;
				}
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
