/*
 * Shows a two-tab debug screen over the shared AB test state from Plab. One tab lists each
 * experiment with its rate, status, decided variation and forced variation. The other tab lists
 * the stored event log lines from PlabLogRepository. Both tab panels come from one inflated
 * layout, and createTabContent wires up the matching panel when the TabHost asks for it. In the
 * experiment tab, tapping a variation title forces that variation and redraws the list, while
 * tapping a variation button ends the activity with the experiment key and variation as its
 * result.
 */
package com.cysanix.abtest;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.abtest.util.PlabLogRepository;
import com.cysanix.abtest.util.PlabUtil;
import com.skplanet.payment.R;

import java.util.ArrayList;

public class PlabListActivity extends TabActivity implements TabHost.TabContentFactory {
	/**
	 * Experiment list adapter, kept in a field so the variation-title listeners built in getView
	 * can call notifyDataSetChanged on it after forcing a variation.
	 */
	BaseAdapter adapter = null;
	/**
	 * In-memory copy of the event log, filled once by initLogTab and read by the log adapter; the
	 * clear button empties this same list rather than re-reading storage.
	 */
	ArrayList<String> logs = null;

	BaseAdapter logAdapter;
	ListView logListView;

	/**
	 * Read by the log adapter on every getView, so flipping the checkbox and notifying the adapter
	 * is enough to re-render all visible rows.
	 */
	boolean jsonFormatted = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();

		// Attaches both tab panels to the tab content view up front, so the findViewById calls in
		// createTabContent and the init methods can find them by id.
		LayoutInflater.from(this).inflate(R.layout.plab_list_activity, tabHost.getTabContentView(), true);

		tabHost.addTab(tabHost.newTabSpec("exp").setIndicator("AB테스트 목록").setContent(this));
		tabHost.addTab(tabHost.newTabSpec("event").setIndicator("이벤트 전송 로그").setContent(this));
	}

	/**
	 * Ends the activity with result code 432 and puts the chosen experiment key and variation in
	 * the extras; a caller using startActivityForResult must check for that code to read them.
	 */
	public void finishWith(String expKey, String variation) {
		Intent intent = new Intent();
		intent.putExtra("expKey", expKey);
		intent.putExtra("variation", variation);
		setResult(432, intent);
		finish();
	}

	@Override
	public View createTabContent(String tag) {
		View returnView = null;
		// Each known tag builds its panel's adapter and listeners before returning the panel; any
		// other tag returns null.
		if (tag.equals("exp")) {
			initExpTab();
			returnView = findViewById(R.id.plab_exp_tab);
		} else if (tag.equals("event")) {
			initLogTab();
			returnView = findViewById(R.id.plab_log_tab);
		}
		return returnView;
	}

	private void initLogTab() {
		logs = PlabLogRepository.readLog(this);
		logListView = (ListView) findViewById(R.id.logListView);
		logAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return logs.size();
			}

			@Override
			public Object getItem(int i) {
				return logs.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(final int i, View view, ViewGroup viewGroup) {
				// The ListView reuses rows, so the layout is inflated only when no old view is
				// offered, while the text is set again on every call.
				if (view == null) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.log_item, null);
				}

				TextView textView = (TextView) view.findViewById(R.id.text);
				// With formatting on, every line goes through formatString and Html.fromHtml, so a
				// line that is not JSON still shows, but with its braces, commas and colons
				// rewritten as HTML.
				textView.setText(jsonFormatted ? Html.fromHtml(formatString(logs.get(i))) : logs.get(i));

				return view;
			}
		};

		logListView.setAdapter(logAdapter);

		CheckBox checkBox = (CheckBox) findViewById(R.id.jsonFormat);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				jsonFormatted = b;
				logAdapter.notifyDataSetChanged();
			}
		});

		View clearView = findViewById(R.id.clearLog);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the stored log first, then empties the list the adapter reads, so the
				// panel goes blank at once.
				PlabLogRepository.emptyLog(PlabListActivity.this);

				logs.removeAll(logs);
				logAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initExpTab() {
		final ListView listView = (ListView) findViewById(R.id.expListView);
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				int size = 0;
				try {
					size = Plab.getABTest().getScheme().getExperimentCount();
				} catch (Exception e) {
					// no scheme loaded yet: show an empty list
				}
				return size;
			}

			@Override
			public Object getItem(int i) {
				return null;
			}

			@Override
			public long getItemId(int i) {
				return 0;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				// The expand/collapse listener is set only on a newly inflated row; it toggles the
				// row's own detail view through fview, so it stays valid when the row is reused
				// for another experiment.
				if (view == null) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.plab_list_item, null);

					final View fview = view;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (fview.findViewById(R.id.plabDetailView).getVisibility() == View.VISIBLE) {
									fview.findViewById(R.id.plabDetailView).setVisibility(View.GONE);
								} else {
									fview.findViewById(R.id.plabDetailView).setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								PlabUtil.trace(e);
							}
						}
					});
				}

				// Rows run in reverse scheme order: with 5 experiments, row 0 shows the test at
				// index 4 and row 4 shows the one at index 0.
				final String testId = Plab.getABTest().getScheme().getTestIdAt((getCount() - i - 1));

				// All slots are hidden first because a reused row may still show the slots of the
				// experiment it held before.
				view.findViewById(R.id.variation1).setVisibility(View.GONE);
				view.findViewById(R.id.variation2).setVisibility(View.GONE);
				view.findViewById(R.id.variation3).setVisibility(View.GONE);
				view.findViewById(R.id.variation4).setVisibility(View.GONE);

				view.findViewById(R.id.vtitle1).setVisibility(View.GONE);
				view.findViewById(R.id.vtitle2).setVisibility(View.GONE);
				view.findViewById(R.id.vtitle3).setVisibility(View.GONE);
				view.findViewById(R.id.vtitle4).setVisibility(View.GONE);

				// One less than the variation count; slot N is shown while vCount exceeds N-1, so
				// 3 variations give vCount 2 and show slots 1 and 2, which are bound to variation
				// indexes 0 and 1.
				int vCount = Plab.getABTest().getScheme().getVariationCount(testId) - 1;
				if (vCount > 0) {
					view.findViewById(R.id.variation1).setVisibility(View.VISIBLE);
					view.findViewById(R.id.vtitle1).setVisibility(View.VISIBLE);
				}

				if (vCount > 1) {
					view.findViewById(R.id.variation2).setVisibility(View.VISIBLE);
					view.findViewById(R.id.vtitle2).setVisibility(View.VISIBLE);
				}
				if (vCount > 2) {
					view.findViewById(R.id.variation3).setVisibility(View.VISIBLE);
					view.findViewById(R.id.vtitle3).setVisibility(View.VISIBLE);
				}
				if (vCount > 3) {
					view.findViewById(R.id.variation4).setVisibility(View.VISIBLE);
					view.findViewById(R.id.vtitle4).setVisibility(View.VISIBLE);
				}

				((TextView) view.findViewById(R.id.plabKeyName)).setText(testId);
				((TextView) view.findViewById(R.id.plabWeight)).setText(Plab.getABTest().getScheme().getRateText(testId));
				((TextView) view.findViewById(R.id.plabStatus)).setText(Plab.getABTest().getScheme().getStatusText(testId));
				((TextView) view.findViewById(R.id.plabDisplayName)).setText("테스트명 = " + Plab.getABTest().getScheme().getExperimentDisplayName(testId));

				final View fview = view;
				String variation = null;
				variation = Plab.getABTest().getVariationKey(testId, true);
				((TextView) view.findViewById(R.id.plabDecidedVariation)).setText(variation);

				// Collapsed on every bind so a reused row does not open with the previous
				// experiment's details expanded.
				view.findViewById(R.id.plabDetailView).setVisibility(View.GONE);

				// A title tap forces variation index 0 in the scheme and redraws the list so the
				// decided variation and forced label pick up the change; each vtitleN below does
				// the same for index N-1.
				view.findViewById(R.id.vtitle1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Plab.getABTest().getScheme().putForcedVariation(testId, Plab.getABTest().getScheme().getVariationText(testId, 0));
						adapter.notifyDataSetChanged();
					}
				});
				// A button tap instead ends the screen through finishWith with the same variation
				// text, without touching the forced setting.
				view.findViewById(R.id.variation1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finishWith(testId, Plab.getABTest().getScheme().getVariationText(testId, 0));
					}
				});
				view.findViewById(R.id.vtitle2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Plab.getABTest().getScheme().putForcedVariation(testId, Plab.getABTest().getScheme().getVariationText(testId, 1));
						adapter.notifyDataSetChanged();
					}
				});
				view.findViewById(R.id.variation2).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finishWith(testId, Plab.getABTest().getScheme().getVariationText(testId, 1));
					}
				});
				view.findViewById(R.id.vtitle3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Plab.getABTest().getScheme().putForcedVariation(testId, Plab.getABTest().getScheme().getVariationText(testId, 2));
						adapter.notifyDataSetChanged();
					}
				});
				view.findViewById(R.id.variation3).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finishWith(testId, Plab.getABTest().getScheme().getVariationText(testId, 2));
					}
				});
				view.findViewById(R.id.vtitle4).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Plab.getABTest().getScheme().putForcedVariation(testId, Plab.getABTest().getScheme().getVariationText(testId, 3));
						adapter.notifyDataSetChanged();
					}
				});
				view.findViewById(R.id.variation4).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finishWith(testId, Plab.getABTest().getScheme().getVariationText(testId, 3));
					}
				});
				// Removes the forced variation and rewrites only this row's label, without
				// redrawing the list.
				view.findViewById(R.id.forceDelete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Plab.getABTest().getScheme().removeForcedVariation(testId);
						((TextView) fview.findViewById(R.id.forceDelete)).setText("강제설정 삭제 : 현재 - " + Plab.getABTest().getScheme().getForcedVariation(testId));
					}
				});

				((TextView) fview.findViewById(R.id.forceDelete)).setText("강제설정 삭제 : 현재 - " + Plab.getABTest().getScheme().getForcedVariation(testId));

				return view;
			}
		};

		listView.setAdapter(adapter);

	}

	/**
	 * Re-indents a JSON string as HTML for Html.fromHtml. For example {"a":1} becomes {<br>, one
	 * tab, "a"&nbsp;:&nbsp;1<br>}.
	 */
	public static String formatString(String text) {

		StringBuilder json = new StringBuilder();
		String indentString = "";

		// One indent level; replaceFirst below removes it literally, since it holds no regex
		// metacharacters.
		String htmlTab = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

		boolean inQuotes = false;
		boolean isEscaped = false;

		for (int i = 0; i < text.length(); i++) {
			char letter = text.charAt(i);
			switch (letter) {
			// A backslash toggles the escape flag, so a doubled backslash cancels out and only an
			// odd run escapes the next character.
			case '\\':
				if (isEscaped) {
					isEscaped = false;
				} else {
					isEscaped = true;
				}
				break;
			case '"':
				// A quote preceded by an escaping backslash does not flip inQuotes, so an embedded
				// quote does not end the string.
				if (isEscaped) {
					isEscaped = false;
				} else {
					if (inQuotes) {
						inQuotes = false;
					} else {
						inQuotes = true;
					}
				}
				break;
			default:
				isEscaped = false;
			}

			// Characters inside strings, and an escaping backslash, are copied as they are, so a
			// comma or brace inside a value such as "x,y" causes no line break.
			if (inQuotes || isEscaped) {
				json.append(letter);
			} else {
				// Example: {"a":[1,2]} becomes {<br>T"a"&nbsp;:&nbsp;[<br>TT1,<br>TT2<br>T]<br>},
				// where T is one htmlTab.
				switch (letter) {
				case '{':
				case '[':
					json.append(letter + "<br>");
					indentString = indentString + htmlTab;
					json.append(indentString);
					break;
				case '}':
				case ']':
					// Drops one indent level before the closing bracket so it lines up with its
					// opener; at level zero replaceFirst finds nothing and the indent stays empty.
					indentString = indentString.replaceFirst(htmlTab, "");
					json.append("<br>" + indentString + letter);
					break;
				case ',':
					json.append(letter + "<br>" + indentString);
					break;
				case ':':
					json.append("&nbsp;" + letter + "&nbsp;");
					break;
				default:
					json.append(letter);
				}
			}
		}

		// Colours a quoted "e" key and the next quoted string after it, replacing whatever lay
		// between them with a single spaced colon.
		String resultText = json.toString().replaceAll("(\"e\")[^:]*:[^\"]*(\"[^\"]+\")", "<font color='#4CAF50'>$1</font>&nbsp;:&nbsp;<font color='#3F51B5'>$2</font>");
		// Colours any quoted string shaped like key|digits|1|rest, the same shape ABTestModel
		// parses as a variation record.
		resultText = resultText.replaceAll("(\"[^\\\"]+\\|\\d+\\|1\\|[^\\\"]+\")", "<font color='#F44336'>$1</font>");
		// Colours a quoted string that opens a line at exactly one indent level; deeper lines have
		// a second tab after the first, and lines already coloured start with a font tag, so
		// neither matches.
		resultText = resultText.replaceAll("<br>" + htmlTab + "(\"[^\\\"]+\")", "<br>" + htmlTab + "<font color='#4CAF50'>$1</font>");

		return resultText;
	}
}
