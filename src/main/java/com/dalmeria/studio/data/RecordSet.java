/*
 * A list of Records, built from Records, a list of maps or a JSON array, and used by
 * Record.parseJSONObject to turn nested JSON arrays into either a RecordSet or a String[]. Both
 * sorts reorder in place by one key, comparing numerically when the values parse as doubles and by
 * string order otherwise; clone deep-copies each Record.
 */
package com.dalmeria.studio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSet extends ArrayList<Record> {

	private static final long serialVersionUID = 1L;

	/*
	 * CONSTRUCTORS
	 */
	public RecordSet() {
		super();
	}

	public RecordSet(Record... records) {
		for (Record record : records) {
			this.add(record);
		}
	}

	/**
	 * Each map is copied into a new Record; a null list gives an empty set.
	 */
	public RecordSet(ArrayList<? extends HashMap<String, Object>> records) {
		if (records != null) {
			for (Object o : records) {
				HashMap<String, Object> map = (HashMap<String, Object>) o;
				this.add(new Record(map));
			}
		}
	}

	/**
	 * An element that is not a JSON object still adds an empty Record, so sizes match.
	 */
	public RecordSet(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			Object typed = null;
			Record record = new Record();
			try {
				typed = jsonArray.getJSONObject(i);
				record = new Record((JSONObject) typed);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.add(record);
		}
	}

	/**
	 * The first element decides: an empty array or an object gives a RecordSet, anything else
	 * reads every element as a string into a String[]; a JSON error gives null.
	 */
	public static Object parseJSONArray(JSONArray object) {
		try {
			if (object.length() == 0 || object.get(0) instanceof JSONObject) {
				return new RecordSet(object);
			} else {
				ArrayList<String> array = new ArrayList<String>();
				for (int i = 0; i < object.length(); i++) {
					array.add(object.getString(i));
				}
				return array.toArray(new String[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Appends the argument's Record instances themselves.
	 */
	public RecordSet merge(RecordSet recordSet) {
		for (Record record : recordSet) {
			this.add(record);
		}
		return this;
	}

	public RecordSet set(RecordSet recordSet) {
		this.clear();

		return this.merge(recordSet);
	}

	public void debug() {
		for (Record record : this) {
			record.debug();
		}
	}

	public String toString() {
		return this.toString(0);
	}

	/**
	 * Each record is indented one tab past this set's own header.
	 */
	public String toString(int iteration) {
		String tabs = iteration > 0 ? new String(new char[iteration]).replace("\0", "\t") : "";

		StringBuilder out = new StringBuilder(tabs + "RecordSet [" + this.size() + "]\n");
		for (Record entry : this) {
			out.append(tabs + "\t" + entry.toString(iteration + 1));
		}
		out.append("\n");
		return out.toString();
	}

	public RecordSet sort(String key, String type, int direction) {
		return this.sort(0, this.size() - 1, key, type, direction);
	}

	/**
	 * Quicksort over low..high inclusive; direction 1 is descending, any other ascending. A scan
	 * falls back to string order from where it stands once a value fails to parse, and a null type
	 * stops after one partition pass. E.g. 3,1,2 ascending: pivot 1 swaps to 1,3,2, then the call
	 * on 1..2 swaps to 1,2,3.
	 */
	public RecordSet sort(int low, int high, String key, String type, int direction) {
		int i = low, j = high;
		String pivot;

		if (this.size() != 0) {
			pivot = this.get(low + (high - low) / 2).get(key);

			// Divide into two lists
			while (i <= j) {
				// Move i and j towards each other while the elements are already on the
				// right side of the pivot (0 = ascending, 1 = descending)
				switch (direction) {
					case 0:
						try {
							while (Double.parseDouble(this.get(i).get(key)) < Double.parseDouble(pivot)) {
								i++;
							}

							// If the current value from the right list is larger then the pivot
							// element then get the next element from the right list
							while (Double.parseDouble(this.get(j).get(key)) > Double.parseDouble(pivot)) {
								j--;
							}
						} catch (Exception e) {
							while (pivot.compareTo(this.get(i).get(key)) > 0) {
								i++;
							}

							while (pivot.compareTo(this.get(j).get(key)) < 0) {
								j--;
							}
						}
						break;
					case 1:
						try {
							while (Double.parseDouble(this.get(i).get(key)) > Double.parseDouble(pivot)) {
								i++;
							}

							while (Double.parseDouble(this.get(j).get(key)) < Double.parseDouble(pivot)) {
								j--;
							}
						} catch (Exception e) {
							while (pivot.compareTo(this.get(i).get(key)) < 0) {
								i++;
							}

							while (pivot.compareTo(this.get(j).get(key)) > 0) {
								j--;
							}
						}
						break;
					default:
						try {
							while (Double.parseDouble(this.get(i).get(key)) < Double.parseDouble(pivot)) {
								i++;
							}

							// If the current value from the right list is larger then the pivot
							// element then get the next element from the right list
							while (Double.parseDouble(this.get(j).get(key)) > Double.parseDouble(pivot)) {
								j--;
							}
						} catch (Exception e) {
							while (pivot.compareTo(this.get(i).get(key)) > 0) {
								i++;
							}

							while (pivot.compareTo(this.get(j).get(key)) < 0) {
								j--;
							}
						}
				}

				// Exchange the two out-of-place values and move on
				if (i <= j) {
					Record tmp = this.get(i);
					this.set(i, this.get(j));
					this.set(j, tmp);
					i++;
					j--;
				}
			}
			// Recursion
			if (low < j && type != null)
				this.sort(low, j, key, type, direction);
			if (i < high && type != null)
				this.sort(i, high, key, type, direction);
		}

		return this;
	}

	public RecordSet sort(String key) {
		return this.sort(key, true);
	}

	/**
	 * Bubble-style passes: ascending moves the earlier record after the later one whenever the
	 * later is not greater, so equal values swap too; descending moves it when the later is
	 * greater. The move is remove(j - 1) then add(j, temp).
	 */
	public RecordSet sort(String key, boolean isAscending) {
		int n = this.size();
		for (int i = 0; i < n; i++) {
			for (int j = 1; j < (n - i); j++) {
				try {
					String current = this.get(j).get(key);
					String previous = this.get(j - 1).get(key);

					if (previous == null || current == null) {
						continue;
					}

					try {
						boolean isWrong = Double.parseDouble(current) > Double.parseDouble(previous);

						if (isAscending != isWrong) {
							Record temp = this.get(j - 1);
							this.remove(j - 1);
							this.add(j, temp);
						}
					} catch (Exception e) {
						boolean isWrong = (current.toString().compareTo(previous.toString())) > 0;

						if (isAscending != isWrong) {
							Record temp = this.get(j - 1);
							this.remove(j - 1);
							this.add(j, temp);
						}
					}
				} catch (Exception e) {
					// ignore and continue.
					e.printStackTrace();
				}
			}
		}

		return this;
	}

	/**
	 * Matches by identity (==), so an equal copy is not found; a missing record gives null, which
	 * makes isLast and isFirst throw NullPointerException when they unbox it.
	 */
	public Integer getIndexOf(Record record) {
		Integer index = null;

		for (int i = 0; i < this.size(); i++) {
			if (this.get(i) == record) {
				index = i;
				break;
			}
		}

		return index;
	}

	public boolean isLast(Record record) {
		return this.getIndexOf(record) == this.size() - 1;
	}

	public boolean isFirst(Record record) {
		return this.getIndexOf(record) == 0;
	}

	/**
	 * Refilled from clone(), so afterwards the set holds copies, not the original Record
	 * instances, and ImageRecord values are gone.
	 */
	public RecordSet reverse() {
		RecordSet temp = this.clone();

		this.clear();

		for (int i = temp.size() - 1; i >= 0; i--) {
			this.add(temp.get(i));
		}

		return this;
	}

	public JSONArray toJSONArray() {
		JSONArray jsonArray = new JSONArray();

		for (Record row : this) {
			jsonArray.put(new JSONObject(row));
		}

		return jsonArray;
	}

	@Override
	public RecordSet clone() {
		RecordSet clone = new RecordSet();

		for (Record record : this) {
			clone.add((Record) record.clone());
		}

		return clone;
	}

	/**
	 * One entry per record, "" where the key is missing, so indexes line up with the set.
	 */
	public ArrayList<String> getValuesListByKey(String key) {
		ArrayList<String> list = new ArrayList<String>();
		for (Record record : this) {
			list.add(record.get(key));
		}
		return list;
	}

}
