/*
 * Builds an Android form screen from a SpidView passed in the fragment arguments and sends its
 * values back through the Spid web service layer. When the main view is created, fillFormView
 * inflates the header, section items and footer into holder views. addInput wraps each input
 * widget in a form item and records it in maps keyed by form item, input name and inflated view.
 * Conditions built after all items exist switch item views between VISIBLE and GONE, and spinner
 * selections re-run them. Once validation passes, or on a dynamic loading trigger, submitForm
 * gathers the values of items whose conditions hold, adds the view's form parameters, and either
 * calls the service or follows the submit link. Dynamic responses refresh the screen in place;
 * other responses open a new activity.
 */
package com.ei.spidengine.controls.templates;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.containers.Date;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIGenericFormItem.EIInputMethod;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EISpinnerFormItem.OnItemSelectedListener;
import com.ei.form.item.EIWidgetInterface;
import com.ei.form.item.documents.EIImagePickerFormItem;
import com.ei.form.item.documents.EIImagePickerFormItem.EIImagePickerListener;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EICheckedRequirement;
import com.ei.form.requirements.EIDateChooserRequirement;
import com.ei.form.requirements.EILengthRequirement;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidInput.SpidInputType;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.form.SpidFormCondition;
import com.ei.spidengine.form.SpidFormDynamicLoading;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.form.items.SpidCheckboxFormItem;
import com.ei.spidengine.views.form.items.SpidCheckboxLinkFormItem;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidPasswordFormItem;
import com.ei.spidengine.views.form.items.SpidSeekBarFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.views.form.items.SpidTextInputFormItem;
import com.ei.spidengine.views.form.items.SpidTimeChooserFormItem;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * The <code>SpidFormFragmentTemplate</code> is the template controller for a form.
 */
public abstract class SpidFormFragmentTemplate extends EIFormFragmentTemplate
    implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface
{
  /**
   * Created in fillFormView, so it stays null until a SpidView with sections has been rendered;
   * triggerConditions and isConditionMetForFormItem iterate it without a null check.
   */
  private ArrayList<SpidFormCondition> conditions;

  /**
   * Helper bound to this fragment; addInput registers each form item with it, and it receives
   * dynamic refresh responses and web service errors.
   */
  private SpidFormDynamicLoading spidFormDynamicLoading = new SpidFormDynamicLoading(this);

  /**
   * Maps each inflated item view to the SpidItem it came from; used to find an item's view when
   * reporting errors and to build one condition per conditional view.
   */
  @Save
  private HashMap<View, SpidItem> formViewsItemsMap;

  /**
   * Input name to form item; when two inputs share a name, the later one replaces the earlier
   * entry here, while formItemsIdMap keeps both.
   */
  @Save
  private HashMap<String, EIGenericFormItem> idsFormItemsMap;

  /**
   * Form item to input name; submitForm iterates this key set, so only items registered by
   * addInput are posted, each under its input name.
   */
  @Save
  private HashMap<EIGenericFormItem, String> formItemsIdMap;

  /**
   * Form item to the SpidItem that owns it; an item with several inputs appears once per input,
   * each entry pointing to the same SpidItem.
   */
  @Save
  private HashMap<EIGenericFormItem, SpidItem> formItemsSpidItemsMap;

  /**
   * Lazily read from the fragment arguments by getSpidView and then reused.
   */
  private SpidView spidView;

  @Override
  public int getFormLayout()
  {
    // A Spid screen takes its layout from the template named by the SpidView; otherwise the
    // superclass layout is used.
    if(willDisplayASpidView())
    {
      return SpidUtils.retrieveTemplateFromSpidView(getSpidView());
    }
    else
    {
      return super.getFormLayout();
    }
  }

  /**
   * Gets the SpidView represented by this fragment.
   *
   * @return SpidView or {@code null} if none is set.
   */
  protected SpidView getSpidView()
  {
    // Non-Spid fragments never expose a SpidView, even when one is present in the arguments.
    if(!willDisplayASpidView())
    {
      return null;
    }

    // The argument is deserialized only on the first call that finds it; later calls return the
    // cached instance.
    if(spidView == null
        && getArguments() != null
        && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null)
    {
      spidView = (SpidView)getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
    }

    return spidView;
  }

  public HashMap<View, SpidItem> getFormViewsItemsMap()
  {
    return formViewsItemsMap;
  }

  public HashMap<String, EIGenericFormItem> getIdsFormItemsMap()
  {
    return idsFormItemsMap;
  }

  @Override
  public boolean isDataAvailable()
  {
    // Data counts as available for non-Spid fragments, or when a SpidView was passed in the
    // arguments.
    return !willDisplayASpidView() || getSpidView() != null;
  }

  @Override
  public void onCreateWithCache(Bundle savedInstanceState)
  {
    super.onCreateWithCache(savedInstanceState);

    if(willDisplayASpidView() && getSpidView() != null)
    {
      // The SpidView is processed before the timestamp is reset, so the later performance log in
      // onCreateMainViewWithCache measures view creation only.
      SpidFragmentCommon.processSpidView(this, getSpidView());
      SpidPerformanceWatcher.resetTimestamp(getSpidView().getUuid());
    }
  }

  @Override
  public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View baseView = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

    if(willDisplayASpidView())
    {
      // Fields and form items are built first; the IME loop below relies on the form item list
      // being complete, because setIMEAction looks ahead to the next editable item.
      fillFormView(baseView);
      addFormActions();
      if(getEiForm() != null && getEiForm().getItems() != null)
      {
        // IME options management
        if(!getEiForm().getItems().isEmpty())
        {
          // Each EditText-backed item gets a keyboard action: NEXT when a later editable item
          // exists, DONE for the last one.
          for(EIGenericFormItem formItem : getEiForm().getItems())
          {
            if(formItem instanceof EIWidgetInterface)
            {
              EIWidgetInterface formWidgetItem = (EIWidgetInterface)formItem;
              if(formWidgetItem.getWidget() instanceof EditText)
              {
                setIMEAction((EditText)formWidgetItem.getWidget(), formItem);
              }
            }
          }
        }
      }

      // logging
      SpidPerformanceWatcher.logPerformance(
          "create fragment view for " + getSpidView().getTitle() + " " + getSpidView(),
          getSpidView().getUuid());
    }

    return baseView;
  }

  @Override
  public void onViewCreatedWithCache(View v, Bundle savedInstanceState)
  {
    super.onViewCreatedWithCache(v, savedInstanceState);

    // Runs for every fragment; focusFirstMeaningfulInput does nothing unless a subclass enables
    // shouldFocusFirstMeaningfulInputOnCreation.
    focusFirstMeaningfulInput();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if(willDisplayASpidView())
    {
      // Focus is applied again on resume, so an input whose error was set during validation gets
      // focus when the screen comes back.
      focusFirstMeaningfulInput();
    }
  }

  @Override
  public View getEmptyView()
  {
    if(!willDisplayASpidView())
    {
      return super.getEmptyView();
    }
    // Spid screens show no empty view.
    return null;
  }

  @Override
  protected boolean fixFormLifecycle()
  {
    return willDisplayASpidView();
  }

  @Override
  public void formWasValidated()
  {
    if(willDisplayASpidView())
    {
      // Validation passed, so the form is submitted statically: the submit link is followed with
      // the posted values instead of refreshing this screen.
      submitForm(false);
    }
  }

  /**
   * Calls web service (automatically for dynamic loading, manually for static).
   *
   * @param dynamicLoading Should call dynamic loading ?
   * @return SpidWebservice if call is automatic, {@code null} if it's manual (we just know the next
   * view)
   */
  public SpidWebservice submitForm(boolean dynamicLoading)
  {
    // Values are keyed by input name; items whose SpidItem condition is not met, such as hidden
    // fields, are skipped entirely.
    HashMap<String, Object> posts = new HashMap<>();
    for(EIGenericFormItem eiGenericFormItem : formItemsIdMap.keySet())
    {
      if(isConditionMetForFormItem(eiGenericFormItem))
      {
        if(dynamicLoading)
        {
          // Dynamic loading omits image picker values. For example, a visible text input "email"
          // plus a scan input posts only email during dynamic loading, but both on static submit.
          if(!(eiGenericFormItem instanceof EIImagePickerFormItem))
          {
            posts.put(formItemsIdMap.get(eiGenericFormItem), eiGenericFormItem.getValue());
          }
        }
        else
        {
          posts.put(formItemsIdMap.get(eiGenericFormItem), eiGenericFormItem.getValue());
        }
      }
    }

    // Form parameters are added after the input values, so a parameter with the same key as an
    // input replaces that input's value.
    if(getSpidView().getFormParameters() != null)
    {
      for(FormParameter formParameter : getSpidView().getFormParameters())
      {
        posts.put(formParameter.getKey(), formParameter.getValue());
      }
    }

    // A SUBMIT action is required here; its link is dereferenced without a null check.
    SpidLink submitAction = getSpidView().getAction(SpidAction.SpidActionType.SUBMIT).getLink();
    // Added last, so it overrides any input or form parameter with the same key.
    posts.put("dynamic_loading", dynamicLoading);
    if(dynamicLoading)
    {

      // This fragment is passed as listener, so the response returns to onSpidServiceResponse with
      // the returned web service.
      return SpidUtils.callSpidWebService(this, submitAction, posts, this, getView());
    }
    SpidUtils.handleLinkClick(submitAction, posts, this, getView());
    return null;
  }

  public abstract void onDynamicRefreshRunning();

  public abstract void onDynamicRefreshOver();

  public abstract void onDynamicRefreshError(OnClickListener refreshButtonListener);

  @Override
  public void formValidationFailed(ArrayList<EIFormError> errors)
  {
    // Each error message is stored on its SpidItem before the subclass redraws that item's view;
    // when several errors hit the same SpidItem, the last message is the one left stored.
    for(EIFormError eiFormError : errors)
    {
      SpidItem spidItem = formItemsSpidItemsMap.get(eiFormError.getItem());
      spidItem.setError(eiFormError.getErrorMessage());
      updateErrorState(spidItem, getViewFromSpidItem(spidItem));
    }
  }

  /**
   * Finds view which has been built from the SpidItem given in parameter.
   *
   * @param spidItemFound SpidItem to find view.
   * @return View or {@code null} if none found.
   */
  private View getViewFromSpidItem(SpidItem spidItemFound)
  {
    // Linear scan using SpidItem.equals; the first matching view is returned, and null is returned
    // when the map has not been built.
    if(formViewsItemsMap != null && spidItemFound != null)
    {
      for(Entry<View, SpidItem> entryPairs : formViewsItemsMap.entrySet())
      {
        if(spidItemFound.equals(entryPairs.getValue()))
        {
          return entryPairs.getKey();
        }
      }
    }

    return null;
  }

  @Override
  public void buttonClicked(Button button, EIButtonType eiButtonType)
  {
    if(willDisplayASpidView())
    {
      SpidAction action = getSpidAction(eiButtonType);
      if(action != null)
      {
        // Button links are followed without posted values, unlike submitForm.
        SpidUtils.handleLinkClick(action.getLink(), null, this, getView());
      }
    }
  }

  /**
   * Gets SpidAction corresponding to the EIButtonType in param.
   *
   * @param eiButtonType EIButtonType to find.
   * @return SpidAction or <code>null</code> if none found.
   */
  private SpidAction getSpidAction(EIButtonType eiButtonType)
  {
    // Only CANCEL is mapped to a button type; any other type yields null, and buttonClicked then
    // does nothing.
    for(SpidAction action : getSpidView().getActions())
    {
      switch(action.getType())
      {
        case CANCEL:
          if(eiButtonType == EIButtonType.CANCEL)
          {
            return action;
          }
          break;
      }
    }

    return null;
  }

  private void addFormActions()
  {
    // both buttons can be null
    SpidAction submitAction = null;
    SpidAction cancelAction = null;

    if(getSpidView().getActions() != null)
    {
      for(SpidAction action : getSpidView().getActions())
      {
        switch(action.getType())
        {
          case SUBMIT:
            submitAction = action;
            break;
          case CANCEL:
            cancelAction = action;
            break;
        }
      }
    }
    onValidateCancelButtonsRequested(submitAction, cancelAction);
  }

  /**
   * Fills in a view with the content of the spidView given as parameter.
   *
   * @param rootView Root view to modify and extract subviews from.
   */
  private void fillFormView(View rootView)
  {
    // Without sections, nothing is rendered, including the header and footer, and the maps and
    // conditions are left unassigned.
    if(getSpidView().getSections() == null)
    {
      return;
    }

    // Recreated on each view creation, so entries from a previous inflation are dropped before the
    // items are rebuilt.
    formItemsIdMap = new HashMap<>();
    formItemsSpidItemsMap = new HashMap<>();
    idsFormItemsMap = new HashMap<>();
    formViewsItemsMap = new HashMap<>();
    conditions = new ArrayList<SpidFormCondition>();

    SpidSection section;

    if(this.getSpidView().getHeaderItem() != null)
    {
      // The header goes into the technical header holder, section headers and items into
      // holder_VG, and the footer into the technical footer holder.
      this.fillItemView(this.getSpidView().getHeaderItem(), rootView, R.id.spid_technical_header);
    }

    for(int sectionIndex = 0; sectionIndex < getSpidView().getSections().size(); sectionIndex++)
    {
      section = getSpidView().getSections().get(sectionIndex);
      if(section.getSectionHeaderItem() != null)
      {
        this.fillItemView(section.getSectionHeaderItem(), rootView);
      }

      if(section.getItems() != null)
      {
        for(int itemIndex = 0; itemIndex < section.getItems().size(); itemIndex++)
        {
          this.fillItemView(section.getItems().get(itemIndex), rootView);
        }
      }
    }

    if(this.getSpidView().getFooterItem() != null)
    {
      this.fillItemView(this.getSpidView().getFooterItem(), rootView, R.id.spid_technical_footer);
    }

    // Conditions are built only after every item exists, since a condition can refer to inputs
    // that appear later in the form.
    addConditions();
  }

  private void fillItemView(SpidItem spidItem, View rootView)
  {
    this.fillItemView(spidItem, rootView, R.id.holder_VG);
  }

  private void fillItemView(SpidItem spidItem, View rootView, int rootViewID)
  {
    View inflatedView = this.addItem(spidItem, rootView, rootViewID);
    // The view can be null when addItem skipped an item without a template; it is still recorded
    // with a null key.
    formViewsItemsMap.put(inflatedView, spidItem);

    // The subclass applies the item's own visibility; addConditions later overrides it for items
    // that carry a condition.
    updateVisibilityState(spidItem, inflatedView);
  }

  private View addItem(SpidItem spidItem, View rootView, int rootViewId)
  {
    if(spidItem == null)
    {
      return null;
    }

    // There are three outcomes: inputs with a layout become an input item; inputs without a layout
    // are logged and yield null; items without inputs become detail elements.
    if(spidItem.getInputs() != null && !spidItem.getInputs().isEmpty())
    {
      if(spidItem.getLayout() == null)
      {
        Log.w("Found item without template, skipped.");
      }
      else
      {
        return addInputItem(spidItem, rootView, rootViewId);
      }
    }
    else
    {
      // Items without inputs are rendered as detail elements into the holder id passed.
      return SpidDetailFragmentTemplate
          .addEIDetailElement(this, (ViewGroup)rootView.findViewById(rootViewId),
              spidItem).getInflatedView();
    }

    return null;
  }

  /**
   * Calls <code>addInputItem(spidItem, rootView, R.id.holder_VG)</code>
   *
   * @param spidItem item to add.
   * @param rootView View where to add it.
   * @return Inflated view of holder.
   */
  private View addInputItem(SpidItem spidItem, View rootView)
  {
    return addInputItem(spidItem, rootView, R.id.holder_VG);
  }

  /**
   * Adds a SpidItem representing an input to the Spid form.
   *
   * @param spidItem SpidItem to add.
   * @param rootView Root view to add it to.
   * @param idHolder Id of the root where it should be added.
   * @return View which has been inflated and added.
   */
  private View addInputItem(SpidItem spidItem, View rootView, int idHolder)
  {
    // Templates are inflated against the application resources context returned by
    // getEIResourcesContext.
    LayoutInflater inflater = LayoutInflater.from(getEIResourcesContext());

    int templateId = SpidUtils.retrieveTemplateFromSpidView(spidItem.getLayout());
    int inputTemplateId;

    // Not attached yet, so the holder supplies layout params while the view is added only after
    // all of its inputs are filled in.
    View inflatedView = inflater.inflate(templateId, (ViewGroup)rootView.findViewById(idHolder),
        false);

    // The item's own outputs are mapped onto the template before any input views are inflated into
    // it.
    SpidTemplateMapping.fillView(this, inflatedView, spidItem);

    ViewGroup holderView;
    for(SpidInput input : spidItem.getInputs())
    {
      // Reset on every pass, so a hidden input receives a null holder and template id 0.
      holderView = null;
      inputTemplateId = 0;
      // hidden inputs have no view to inflate
      if(input.getType() != SpidInputType.HIDDEN)
      {
        // Each input's holder is found by the resource id named by its position string, and the
        // input template is attached into that holder.
        inputTemplateId = SpidUtils.retrieveTemplateFromSpidView(input.getLayout());
        holderView = (ViewGroup)inflatedView
            .findViewById(ResourcesUtils.getId(EIApplication.getResourcesContext(), input.getPosition()));
        inflater.inflate(inputTemplateId, holderView);
      }
      if(input.getType() == SpidInputType.CHECKBOX_LINK)
      {
        // For a checkbox link, the whole item view handles clicks: it follows the item's link and
        // then enables the first view with the technical input id inside the item.
        inflatedView.setClickable(true);
        inflatedView.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            SpidUtils.handleItemClick(spidItem, SpidFormFragmentTemplate.this, v);
            inflatedView.findViewById(R.id.spid_technical_input).setEnabled(true);
          }
        });
      }

      // Hidden inputs reach addInput with a null holder; getFormItem's HIDDEN case does not touch
      // the view.
      addInput(spidItem, input, holderView, inputTemplateId, inflatedView, templateId);
    }

    ((ViewGroup)rootView.findViewById(idHolder)).addView(inflatedView);

    return inflatedView;
  }

  /**
   * Adds an input and creates an EIFormItem with it and adds to the form.
   *
   * @param spidItem SpidItem in which the input is.
   * @param input SpidInput to modify.
   * @param holderView View holding inputView.
   * @param inputTemplateId template id of the input view.
   * @param inflatedView Inflated view which has been add to the form (root view).
   * @param itemTemplateId Template id of which the EIGenericFormItem was created.
   */
  private void addInput(SpidItem spidItem, SpidInput input, View holderView, int inputTemplateId,
      View inflatedView, int itemTemplateId)
  {
    SpidInput.SpidInputType type = input.getType();

    // Customization runs before the form item is created, so placeholders are set on the widget
    // before it is wrapped.
    customizeInput(spidItem, input, holderView, type, inputTemplateId, inflatedView, itemTemplateId);
    EIGenericFormItem item = getFormItem(spidItem, input, holderView, type, inputTemplateId,
        inflatedView, itemTemplateId);

    setItemRequirements(item, input.getRequirements());
    // Called once per input, so an item with several inputs refreshes its error state several
    // times.
    updateErrorState(spidItem, inflatedView);

    if(item != null)
    {
      // Registration order matters: the form item list drives IME order and focus, and the maps
      // drive posting, conditions and error lookup.
      addEiFormItem(item);
      formItemsIdMap.put(item, input.getName());
      formItemsSpidItemsMap.put(item, spidItem);
      idsFormItemsMap.put(input.getName(), item);

      spidFormDynamicLoading.setUpDynamicLoading(item, input);
      // Read-only only disables widget-backed items; hidden values and other non-widget items are
      // unaffected.
      if(input.isReadOnly())
      {
        if(item instanceof EIWidgetInterface)
        {
          ((EIWidgetInterface)item).getWidget().setEnabled(false);
        }
      }
    }
  }

  private void setItemRequirements(EIGenericFormItem item, ArrayList<SpidInputRequirement> reqs)
  {
    if(reqs == null || reqs.isEmpty())
    {
      return;
    }

    for(SpidInputRequirement req : reqs)
    {
      // Only these four types become requirements; any other type is ignored. Values are parsed
      // with Integer.valueOf, so a non-numeric DATE, MAX_LENGTH or MIN_LENGTH value throws
      // NumberFormatException here.
      switch(req.getType())
      {
        /* generic requirements */
        case DATE:
          item.addRequirement(new EIDateChooserRequirement(Integer.valueOf(req.getValue())),
              req.getErrorMessage());
          break;
        case CHECKED:
          item.addRequirement(new EICheckedRequirement(Boolean.valueOf(req.getValue())),
              req.getErrorMessage());
          break;
        case MAX_LENGTH:
          // MAX_LENGTH and MIN_LENGTH each set one bound and pass -1 for the other.
          item.addRequirement(new EILengthRequirement(-1, Integer.valueOf(req.getValue())),
              req.getErrorMessage());
          break;
        case MIN_LENGTH:
          item.addRequirement(new EILengthRequirement(Integer.valueOf(req.getValue()), -1),
              req.getErrorMessage());
          break;
      }
    }
  }

  /**
   * Protected so subclasses can add or replace widget types; an unhandled type returns null, and
   * addInput then registers nothing for that input.
   */
  protected EIGenericFormItem getFormItem(SpidItem item, SpidInput input, View inputView,
      SpidInput.SpidInputType inputType, int inputTemplateId,
      View inflatedView, int itemTemplateId)
  {
    EIGenericFormItem returnedItem = null;
    EditText editText;
    CheckBox checkBox;
    TextView tvValue;

    switch(inputType)
    {
      case TEXT:
      case NUMBER:
        // TEXT and NUMBER build the same item; the same technical input id is expected in both
        // input templates.
        editText = (EditText)inputView.findViewById(R.id.spid_technical_input);

        if(input.getValue() != null)
        {
          editText.setText(input.getValue());
        }

        addInputFilters(editText, input.getRequirements());
        returnedItem = new SpidTextInputFormItem(editText, null, inputView, item, input);

        break;

      case PASSWORD:
        editText = (EditText)inputView.findViewById(R.id.spid_technical_input);
        if(input.getValue() != null)
        {
          editText.setText(input.getValue());
        }
        addInputFilters(editText, input.getRequirements());
        returnedItem = new SpidPasswordFormItem(editText, null, inputView, item, input);
        break;

      case CHECKBOX:
        checkBox = (CheckBox)inputView.findViewById(R.id.spid_technical_input);
        if(input.getValue() != null)
        {
          // Boolean.parseBoolean checks the box only for "true" in any letter case; any other
          // value leaves it unchecked.
          checkBox.setChecked(Boolean.parseBoolean(input.getValue()));
        }
        checkBox.setText(input.getPlaceholder());
        returnedItem = new SpidCheckboxFormItem(checkBox, inputView, item, input);
        break;

      case LISTPICKER:
        returnedItem = addSpinner(item, input, inputView);
        break;

      case SLIDER:
        // The min and max labels are optional in the template, but the min, max and step strings
        // must parse as integers or the item cannot be built.
        SeekBar seekBar = (SeekBar)inputView.findViewById(R.id.spid_technical_input);
        tvValue = (TextView)inputView.findViewById(R.id.spid_technical_input_value);
        View min = inputView.findViewById(R.id.spid_technical_input_min);
        if(min != null)
        {
          ((TextView)min).setText(input.getMin());
        }

        View max = inputView.findViewById(R.id.spid_technical_input_max);
        if(max != null)
        {
          ((TextView)max).setText(input.getMax());
        }

        returnedItem = new SpidSeekBarFormItem(seekBar, null,
            tvValue, inputView,
            Integer.parseInt(input.getMax()), Integer.parseInt(input.getMin()),
            Integer.parseInt(input.getStep()), item, input);
        if(input.getValue() != null)
        {
          // SeekBar progress starts at zero, so the value is offset by the minimum: min 10 and
          // value 25 give progress 15.
          seekBar.setProgress(Integer.parseInt(input.getValue()) - Integer.parseInt(input.getMin()));
        }

        break;

      case DATE:
        tvValue = (TextView)inputView.findViewById(R.id.spid_technical_input_value);
        returnedItem = new SpidDateChooserFormItem(tvValue, inputView, item, input);
        SpidDateChooserFormItem date = (SpidDateChooserFormItem)returnedItem;
        // The fragment is handed to the chooser before the initial value is parsed with
        // Date.parse.
        date.setFragment(this);
        if(input.getValue() != null)
        {
          date.setDate(Date.parse(input.getValue()));
        }
        break;

      case TIME:
        tvValue = (TextView)inputView.findViewById(R.id.spid_technical_input_value);
        returnedItem = new SpidTimeChooserFormItem(tvValue, inputView, item, input);
        SpidTimeChooserFormItem chooserFormItem = (SpidTimeChooserFormItem)returnedItem;
        chooserFormItem.setFragment(this);
        if(input.getValue() != null)
        {
          chooserFormItem.setDate(Date.parse(input.getValue()));
        }
        break;

      case HIDDEN:
        // A hidden input has no view; it only carries its initial value to submission.
        returnedItem = new SpidHiddenFormItem(input.getValue(), item, input);
        break;

      case SCAN:
        // Capture errors are only logged. This item is not a Spid form item, yet it is still
        // registered in the maps, which is why dynamic loading skips it explicitly.
        returnedItem = new EIImagePickerFormItem(inputView, this, new EIImagePickerListener()
        {
          @Override
          public void onCaptureError(Exception e)
          {
            Log.e(e);
          }
        })
        {
          @Override
          public int getAddText()
          {
            return R.string.image_button_picker_text_add;
          }

          @Override
          public int getModifyText()
          {
            return R.string.image_button_picker_text_update;
          }
        };
        // The initial value is treated as a base64 image.
        if(input.getValue() != null)
        {
          ((EIImagePickerFormItem)returnedItem).setBase64Image(input.getValue());
        }
        break;

      case CHECKBOX_LINK:
        checkBox = (CheckBox)inputView.findViewById(R.id.spid_technical_input);
        if(input.getValue() != null)
        {
          checkBox.setChecked(Boolean.parseBoolean(input.getValue()));
        }
        checkBox.setText(input.getPlaceholder());
        returnedItem = new SpidCheckboxLinkFormItem(checkBox, inputView, item, input);
        break;

    }
    return returnedItem;
  }

  private EIGenericFormItem addSpinner(final SpidItem spidItem, final SpidInput spidInput,
      View inputView)
  {
    Spinner spinnerView = (Spinner)inputView.findViewById(R.id.spid_technical_input);
    SpidSpinnerFormItem item = new SpidSpinnerFormItem(spinnerView, inputView, spidItem, spidInput);
    updateSpinnerItem(item, spidInput);

    item.setOnItemSelectedListener(new OnItemSelectedListener<SpidInputItem>()
    {
      @Override
      public void onItemSelected(SpidInputItem selectedItem)
      {
        // Any spinner selection re-evaluates every condition, since other items' visibility can
        // depend on the chosen value.
        triggerConditions();
      }
    }, true);

    return item;
  }

  public void updateSpinnerItem(final EISpinnerFormItem item, final SpidInput spidInput)
  {
    // If several input items are flagged as selected, the last one wins; if none is flagged, no
    // selection is applied.
    Integer selectedItemPosition = null;

    for(int inputItemIndex = 0; inputItemIndex < spidInput.getInputItems()
        .size(); inputItemIndex++)
    {
      if(spidInput.getInputItems().get(inputItemIndex).isSelected())
      {
        selectedItemPosition = inputItemIndex;
      }
    }

    final Spinner spinnerView = (Spinner)item.getWidget();

    // The flag is raised before setAdapter and again before setSelection, since each of these can
    // fire a selection event that the item should skip.
    item.setIgnoreNextInput(true);
    spinnerView.setAdapter(new BaseAdapter()
    {
      @Override
      public View getView(int position, View inputOptionView, ViewGroup parent)
      {
        // A fresh row is inflated on every call and the recycled view is ignored; the row layout
        // is looked up by the name given by the input.
        Context context = getEIResourcesContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View inflatedLayout = inflater
            .inflate(ResourcesUtils.getLayout(context, spidInput.getInputItemLayout()), parent,
                false);

        SpidTemplateMapping.fillView(inflatedLayout,
            spidInput.getInputItems().get(position).getOutputs(),
            null);

        return inflatedLayout;
      }

      @Override
      public Object getItem(int position)
      {
        return spidInput.getInputItems().get(position);
      }

      @Override
      public int getCount()
      {
        return spidInput.getInputItems().size();
      }

      @Override
      public long getItemId(int position)
      {
        // Item ids are simply positions.
        return position;
      }
    });
    item.setIgnoreNextInput(true);
    if(selectedItemPosition != null)
    {
      spinnerView.setSelection(selectedItemPosition);
    }
  }

  protected void customizeInput(SpidItem item, SpidInput input, View inputView,
      SpidInput.SpidInputType inputType, int inputTemplateId,
      View inflatedView, int itemTemplateId)
  {
    // Only text, number and password inputs receive the placeholder as a hint; subclasses can veto
    // this through shouldCustomizeInput.
    if(shouldCustomizeInput(item, input, inputView, inputType, inputTemplateId, inflatedView,
        itemTemplateId))
    {
      EditText editText;

      switch(inputType)
      {
        case TEXT:
        case NUMBER:
        case PASSWORD:
          editText = (EditText)inputView.findViewById(R.id.spid_technical_input);
          if(input.getPlaceholder() != null)
          {
            editText.setHint(input.getPlaceholder());
          }

          break;

      }
    }
  }

  /**
   * Override this to ensure customizeInput can be used.
   *
   * @param item SpidItem to modify.
   * @param input SpidInput to modify.
   * @param inputView Inflated input view.
   * @param inputType Type of input.
   * @param inputTemplateId Layout id of the input.
   * @param inflatedView Inflated of the SpidItem.
   * @param itemTemplateId layout id of the SpidItem.
   * @return {@code true} if we can customize the input.
   */
  protected boolean shouldCustomizeInput(SpidItem item, SpidInput input, View inputView,
      SpidInput.SpidInputType inputType, int inputTemplateId,
      View inflatedView, int itemTemplateId)
  {
    // The default allows customization for every input.
    return true;
  }

  private void addInputFilters(EditText et, ArrayList<SpidInputRequirement> reqs)
  {
    if(reqs != null)
    {
      for(SpidInputRequirement req : reqs)
      {
        switch(req.getType())
        {
          case MAX_LENGTH:
            try
            {
              // setFilters replaces any existing filters, so with several MAX_LENGTH requirements
              // the last valid one applies; a non-numeric value is logged and skipped.
              et.setFilters(new InputFilter[] {
                  new LengthFilter(Integer.parseInt(req.getValue()))
              });
            }
            catch(NumberFormatException e)
            {
              Log.e(e);
            }
            break;
        }
      }
    }
  }

  private void addConditions()
  {
    for(Entry<View, SpidItem> entryPairs : formViewsItemsMap.entrySet())
    {
      if(entryPairs.getValue().hasCondition())
      {
        // One condition is made per conditional item view, given all form items and the name map
        // so it can evaluate input values.
        conditions.add(new SpidFormCondition(entryPairs.getKey(), entryPairs.getValue(),
            getEiForm().getItems(), formItemsIdMap));
      }
    }

    // Parents are linked only after the list is complete, because a parent may come later in
    // HashMap iteration order.
    for(SpidFormCondition condition : conditions)
    {
      condition.findParentsConditions(conditions);
    }

    // Applies the initial visibility of every conditional item.
    triggerConditions();
  }

  /**
   * Triggers all items' condition again (visibility, etc).
   */
  private void triggerConditions()
  {
    for(SpidFormCondition condition : conditions)
    {
      triggerCondition(condition);
    }
  }

  /**
   * Triggers condition given (visibility, etc .). Also triggers child conditions (recursively).
   *
   * @param condition Condition to trigger again.
   */
  private void triggerCondition(SpidFormCondition condition)
  {
    // The view changes only when its visibility disagrees with the condition. For example, a
    // VISIBLE view whose condition fails becomes GONE and its children are re-checked. An
    // INVISIBLE view counts as not visible.
    if((condition.getView().getVisibility() == View.VISIBLE) != condition.isMet())
    {
      condition.getView().setVisibility(condition.isMet() ? View.VISIBLE : View.GONE);

      // Children are re-evaluated only when the parent changed, so an unchanged parent does not
      // cascade.
      for(SpidFormCondition childCondition : condition.getChildrenConditions())
      {
        triggerCondition(childCondition);
      }
    }
  }

  private boolean isConditionMetForFormItem(EIGenericFormItem item)
  {
    // An item whose SpidItem has no condition counts as met; otherwise the first condition for
    // that SpidItem decides.
    SpidItem spidItem = formItemsSpidItemsMap.get(item);

    for(SpidFormCondition condition : conditions)
    {
      if(spidItem.equals(condition.getItem()))
      {
        return condition.isMet();
      }
    }

    return true;
  }

  public abstract void updateErrorState(SpidItem spidItem, View itemInflated);

  public abstract void updateVisibilityState(SpidItem spidItem, View itemInflated);

  protected abstract void onValidateCancelButtonsRequested(SpidAction submitAction,
      SpidAction cancelAction);

  @Override
  public void onDetailElementAdded(SpidItem item, EIDetailElement eiDetailElement)
  {

  }

  @Override
  public boolean drawDividerForLastItemInSection()
  {
    return false;
  }

  @Override
  public boolean drawDividers()
  {
    return false;
  }

  @Override
  protected int getErrorReloadLayoutId()
  {
    return 0;
  }

  @Override
  protected boolean shouldDisplayKeyboardOnCreation()
  {
    // The keyboard is shown on creation only when first-input focusing is enabled, which it is not
    // by default.
    return shouldFocusFirstMeaningfulInputOnCreation();
  }

  protected boolean shouldFocusFirstMeaningfulInputOnCreation()
  {
    return false;
  }

  private void focusFirstMeaningfulInput()
  {
    if(shouldFocusFirstMeaningfulInputOnCreation())
    {
      EIGenericFormItem itemToFocus = null;
      EIGenericFormItem firstEditableItem = null;

      // Only editable items whose condition holds are considered. The first one with an error
      // wins; otherwise the first such item is focused.
      for(EIGenericFormItem item : getEiForm().getItems())
      {
        // Read from the map filled in addInput, since some form items (the image picker) are not
        // SpidFormItems.
        SpidItem spidItem = formItemsSpidItemsMap.get(item);

        if(item.isUserEditable() && isConditionMetForFormItem(item))
        {
          if(spidItem.hasError())
          {
            itemToFocus = item;
            break;
          }
          else if(firstEditableItem == null)
          {
            firstEditableItem = item;
          }
        }
      }

      if(itemToFocus != null)
      {
        // if there is an input with an error, put focus on it
        itemToFocus.showInputMethod();
      }
      else if(firstEditableItem != null)
      {
        // put focus on the first input
        firstEditableItem.showInputMethod();
      }
    }
  }

  private void setIMEAction(EditText editText, final EIGenericFormItem item)
  {
    // The look-ahead considers only editability, not conditions, so a hidden editable item after
    // this one still yields NEXT.
    if(getNextFocusableItem(item) == null)
    {
      editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    else
    {
      editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    editText.setOnEditorActionListener(new OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // DONE goes straight to formWasValidated, which submits statically on Spid screens; NEXT
        // moves to the next editable item.
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
          formWasValidated();
          return true;
        }
        else if(actionId == EditorInfo.IME_ACTION_NEXT)
        {
          focusNextInput(item);
          return true;
        }

        return false;
      }
    });
  }

  public void focusNextInput(EIGenericFormItem currentItem)
  {
    EIGenericFormItem nextItem = getNextFocusableItem(currentItem);

    if(nextItem != null)
    {
      // The next item is shown first. The current input method is hidden when the next item uses
      // another kind of input, or when the current item does not use the keyboard.
      nextItem.showInputMethod();

      if(nextItem.getInputMethod() == EIInputMethod.OTHER
          || currentItem.getInputMethod() != EIInputMethod.KEYBOARD)
      {
        currentItem.hideInputMethod();
      }
    }
  }

  private EIGenericFormItem getNextFocusableItem(EIGenericFormItem currentItem)
  {
    // If the item is not in the list, indexOf returns -1, so the scan starts at the first item.
    int itemIndex = getEiForm().getItems().indexOf(currentItem);
    int itemToCheckIndex;

    for(itemToCheckIndex = itemIndex + 1; itemToCheckIndex < getEiForm().getItems()
        .size(); itemToCheckIndex++)
    {
      EIGenericFormItem itemToCheck = getEiForm().getItems().get(itemToCheckIndex);
      if(itemToCheck.isUserEditable())
      {
        return itemToCheck;
      }
    }

    return null;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    if(willDisplayASpidView())
    {
      // Menu entries come from the SpidView, added after the superclass entries.
      SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
    }
  }

  @Override
  public void onSpidServiceResponse(SpidResponse response, SpidWebservice spidWebservice)
  {
    if(spidWebservice.isDynamicLoading())
    {
      if(response.getView() != null)
      {
        // New form parameters are copied onto the current view, so the next submitForm posts them.
        getSpidView().setFormParameters(response.getView().getFormParameters());
      }
      spidFormDynamicLoading.refreshDisplay((SpidView)response.getContent(), spidWebservice);
      // The refresh reapplies each item's visibility, so conditions are applied again after it.
      triggerConditions();
    }
    else
    {
      // Static submits open the response in a new activity, passing the view that triggered the
      // call.
      SpidActivity.startWithSpidResponse(response, this, spidWebservice.getCallingView());
    }
  }

  @Override
  public void onError(WebServiceException webServiceException, WebService callingWebService)
  {
    // The superclass handles the error first; for Spid screens the dynamic loading helper is then
    // told which call failed.
    super.onError(webServiceException, callingWebService);

    if(willDisplayASpidView())
    {
      spidFormDynamicLoading.onError(callingWebService);
    }
  }

}
