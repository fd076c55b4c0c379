package com.ei.spidengine.form;

import android.view.View;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Display condition of a form item, read from SpidItem.getCondition() and evaluated against the
 * current values of the form's inputs, looked up by input name.
 * <p>
 * Syntax: {@code name==value}, {@code name!=value}, a bare {@code name} (true when its value is
 * neither empty nor "false"), combined with {@code &&}, {@code ||}, {@code !} and parentheses,
 * e.g. {@code country==FR && (optin || age!=0)}. Values are compared as
 * String.valueOf(formItem.getValue()).
 */
public class SpidFormCondition {

	private final View view;
	private final SpidItem item;
	private final List<EIGenericFormItem> formItems;
	private final Map<EIGenericFormItem, String> formItemsIdMap;
	private final Set<String> referencedNames = new HashSet<>();
	private final List<SpidFormCondition> parentsConditions = new ArrayList<>();
	private final List<SpidFormCondition> childrenConditions = new ArrayList<>();

	/**
	 * Call findParentsConditions afterwards with all the form's conditions so visibility changes
	 * cascade to dependent items.
	 */
	public SpidFormCondition(View itemView, SpidItem item, List<EIGenericFormItem> formItems, Map<EIGenericFormItem, String> formItemsIdMap) {
		this.view = itemView;
		this.item = item;
		this.formItems = formItems;
		this.formItemsIdMap = formItemsIdMap;
		// A first evaluation records every input name the expression reads
		new Evaluator(item.getCondition(), referencedNames).evaluate();
		// Any change of a referenced input shows or hides the item again
		for (EIGenericFormItem formItem : formItems) {
			// An input missing from formItemsIdMap gives a null key, which never matches a
			// recorded name.
			if (referencedNames.contains(formItemsIdMap.get(formItem))) {
				formItem.addListener(new EIGenericFormItem.EIFormItemListener() {
					@Override
					public void onItemValueChanged(Object value) {
						refreshVisibility();
					}
				});
			}
		}
	}

	/**
	 * A condition whose item owns an input read by this one becomes its parent.
	 */
	public void findParentsConditions(List<SpidFormCondition> conditions) {
		for (SpidFormCondition condition : conditions) {
			if (condition == this || condition.item.getInputs() == null) {
				continue;
			}
			for (SpidInput input : condition.item.getInputs()) {
				// The contains check stops a condition being added twice when its item owns
				// several of the inputs read here.
				if (referencedNames.contains(input.getName()) && !parentsConditions.contains(condition)) {
					parentsConditions.add(condition);
					condition.childrenConditions.add(this);
				}
			}
		}
	}

	/**
	 * False as soon as a parent condition is not met.
	 */
	public boolean isMet() {
		// Parents are checked first, so an item hides whenever an item it depends on is hidden.
		for (SpidFormCondition parent : parentsConditions) {
			if (!parent.isMet()) {
				return false;
			}
		}
		// Evaluated again on every call; no result is cached.
		return new Evaluator(item.getCondition(), null).evaluate();
	}

	private void refreshVisibility() {
		// Children are refreshed only when this view actually switches, so an unchanged view ends
		// the cascade.
		if (view != null && (view.getVisibility() == View.VISIBLE) != isMet()) {
			view.setVisibility(isMet() ? View.VISIBLE : View.GONE);
			for (SpidFormCondition child : childrenConditions) {
				child.refreshVisibility();
			}
		}
	}

	public View getView() {
		return view;
	}

	public SpidItem getItem() {
		return item;
	}

	public List<SpidFormCondition> getChildrenConditions() {
		return childrenConditions;
	}

	private String getInputValue(String name) {
		for (EIGenericFormItem formItem : formItems) {
			if (name.equals(formItemsIdMap.get(formItem))) {
				Object value = formItem.getValue();
				return value == null ? "" : String.valueOf(value);
			}
		}
		// An unknown name reads as empty: name==value fails, name!=value holds and a bare name is
		// false.
		return "";
	}

	/**
	 * Recursive descent over the expression; both sides of && and || are always read so that
	 * every name gets recorded.
	 */
	private class Evaluator {
		private final String expression;
		private final Set<String> names;
		private int position = 0;

		Evaluator(String expression, Set<String> names) {
			this.expression = expression == null ? "" : expression;
			this.names = names;
		}

		boolean evaluate() {
			skipSpaces();
			// An empty or blank condition is always met, so the item shows.
			if (position >= expression.length()) {
				return true;
			}
			return or();
		}

		private boolean or() {
			boolean result = and();
			while (accept("||")) {
				// The right side must be parsed before combining; result || and() would skip it
				// and leave position mid-expression.
				boolean right = and();
				result = result || right;
			}
			return result;
		}

		private boolean and() {
			boolean result = not();
			while (accept("&&")) {
				boolean right = not();
				result = result && right;
			}
			return result;
		}

		private boolean not() {
			if (accept("!") ) {
				return !not();
			}
			if (accept("(")) {
				boolean result = or();
				// A missing closing parenthesis is accepted.
				accept(")");
				return result;
			}
			String name = word();
			if (names != null) {
				names.add(name);
			}
			// In the recording pass no input value is read, so every name compares as empty.
			String value = names != null ? "" : getInputValue(name);
			if (accept("==")) {
				return value.equals(word());
			}
			if (accept("!=")) {
				return !value.equals(word());
			}
			return !value.isEmpty() && !"false".equals(value);
		}

		private String word() {
			skipSpaces();
			int start = position;
			// A word stops at any operator character or space, so values cannot hold them; "a b"
			// reads only "a".
			while (position < expression.length() && "()!=&| ".indexOf(expression.charAt(position)) < 0) {
				position++;
			}
			return expression.substring(start, position);
		}

		private boolean accept(String token) {
			skipSpaces();
			// "!" alone must not swallow the start of "!="
			if (expression.startsWith(token, position) && !("!".equals(token) && expression.startsWith("!=", position))) {
				position += token.length();
				return true;
			}
			return false;
		}

		private void skipSpaces() {
			while (position < expression.length() && expression.charAt(position) == ' ') {
				position++;
			}
		}
	}
}
