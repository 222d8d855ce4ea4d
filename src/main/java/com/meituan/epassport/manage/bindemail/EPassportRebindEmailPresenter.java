/*
 * Runs the network side of the rebind-email flow: it sends codes to the old or new address,
 * verifies the old code and submits the binding through ManagerApiService, then reports each
 * outcome to the view. Every request joins one CompositeSubscription, which the fragment also uses
 * for its UI bindings and which onDestroy clears. Each code, verify and bind request shows
 * loading, runs on the io scheduler and delivers on the main thread. On error it first hands the
 * throwable to VerifyTransform.transformError, along with the method that issues that request for
 * the same params map. Binding adds a second error stage that turns server codes 1056 and 1018
 * into dialogs.
 */
package com.meituan.epassport.manage.bindemail;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportRebindEmailPresenter implements IEPassportRebindEmailPresenter {

  /**
   * The fragment. Its callbacks arrive on the main thread, because every pipeline here observes on
   * AndroidSchedulers.mainThread().
   */
  private final IEPassportRebindEmailView view;
  private final CompositeSubscription subscriptions = new CompositeSubscription();

  public EPassportRebindEmailPresenter(IEPassportRebindEmailView view) {
    this.view = view;
  }

  /**
   * First error stage for binding. It hides loading, then returns whatever
   * VerifyTransform.transformError gives for this throwable, passing submitBindEmail and the same
   * params. An error emitted by the returned observable flows on to handleBindEmailError.
   */
  private Observable<EPassportApiResponse<NormalResponse>> recoverBindEmailError(
      Map<String, String> params,
      Throwable throwable) {
    view.hideLoading();
    return VerifyTransform
        .transformError(
            view.getFragmentActivity(),
            throwable,
            params,
            this::submitBindEmail);
  }

  /**
   * Second error stage. Code 1056 shows the change-request dialog and 1018 the already-bound
   * dialog; each returns an empty observable, so neither onBindEmailSuccess nor onBindEmailError
   * runs. Any other throwable is re-emitted and reaches the subscriber's onError.
   */
  private Observable<EPassportApiResponse<NormalResponse>> handleBindEmailError(
      Map<String, String> params,
      Throwable throwable) {
    view.hideLoading();
    if (throwable instanceof ServerException) {
      ServerException exception = (ServerException) throwable;
      if (exception.code == 1056) {
        view.showChangeRequestSubmitted(throwable);
        return Observable.empty();
      }

      // 1018: ask the user whether to force the binding
      if (exception.code == 1018) {
        view.showAlreadyBoundDialog(params, exception.message);
        return Observable.empty();
      }
    }
    return Observable.error(throwable);
  }

  /**
   * Requests a code for the new address. The params map is kept so the recovery stage can pass
   * sendEmailCode2 and the same map to VerifyTransform.
   */
  private void sendEmailCode2(
      Map<String, String> params) {
    view.showLoading();
    this.subscriptions
        .add(ManagerApiService.getInstance()
            .sendEmailCode(params)
            .compose(RxTransformer.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(throwable -> this.recoverSendEmailError(
                params,
                throwable))
            .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
              @Override
              public void onNext(EPassportApiResponse<NormalResponse> response) {
                view.hideLoading();

                view.onNewEmailCodeSent();
              }

              @Override
              public void onError(Throwable throwable) {
                view.hideLoading();
                view.onSendEmailCodeError(throwable);
              }
            })));
  }

  /**
   * Same shape as sendEmailCode2 but for the old address, reporting to onOldEmailCodeSent or
   * onSendOldEmailCodeError.
   */
  private void sendOldEmailCode2(
      Map<String, String> params) {
    view.showLoading();
    this.subscriptions
        .add(ManagerApiService.getInstance()
            .sendOldEmailCode(params)
            .compose(RxTransformer.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(throwable -> this.recoverSendOldEmailError(
                params,
                throwable))
            .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
              @Override
              public void onNext(EPassportApiResponse<NormalResponse> response) {
                view.hideLoading();

                view.onOldEmailCodeSent();
              }

              @Override
              public void onError(Throwable throwable) {
                view.hideLoading();
                view.onSendOldEmailCodeError(throwable);
              }
            })));
  }

  /**
   * Hides loading before handing off; if VerifyTransform calls sendEmailCode2, that call shows
   * loading again.
   */
  private Observable recoverSendEmailError(
      Map<String, String> params,
      Throwable throwable) {
    view.hideLoading();
    return VerifyTransform
        .transformError(
            view.getFragmentActivity(),
            throwable,
            params,
            this::sendEmailCode2);
  }

  private Observable recoverSendOldEmailError(
      Map<String, String> params,
      Throwable throwable) {
    view.hideLoading();
    return VerifyTransform
        .transformError(
            view.getFragmentActivity(),
            throwable,
            params,
            this::sendOldEmailCode2);
  }

  private Observable recoverVerifyOldEmailError(
      Map<String, String> params,
      Throwable throwable) {
    view.hideLoading();
    return VerifyTransform
        .transformError(
            view.getFragmentActivity(),
            throwable,
            params,
            this::requestVerifyOldEmail);
  }

  /**
   * Builds the bind params without a forcebind entry. partType comes from ParamsManager, converted
   * to a decimal string.
   */
  @Override
  public void bindEmail(String newEmail, String smsCode) {
    Map<String, String> params = new HashMap<>();
    params.put("email", newEmail);
    params.put("emailCode", smsCode);
    params.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
    submitBindEmail(params);
  }

  @Override
  public void bindEmailForced(String newEmail, String smsCode, int forceBind) {
    Map<String, String> params = new HashMap<>();
    params.put("email", newEmail);
    params.put("emailCode", smsCode);
    params.put("forcebind", String.valueOf(forceBind));
    params.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
    submitBindEmail(params);
  }

  /**
   * Public so the already-bound dialog can resubmit a changed map. onNext reports the email taken
   * from that same params map.
   */
  public void submitBindEmail(Map<String, String> params) {
    view.showLoading();
    this.subscriptions
        .add(ManagerApiService.getInstance()
            .verifyEmailCode(params)
            .compose(RxTransformer.responseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(throwable -> this.recoverBindEmailError(
                params,
                throwable))
            .onErrorResumeNext(throwable -> this.handleBindEmailError(
                params,
                throwable))
            .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {

              @Override
              public void onNext(EPassportApiResponse<NormalResponse> response) {
                view.hideLoading();
                view.onBindEmailSuccess(params.get("email"));
              }

              @Override
              public void onError(Throwable throwable) {
                view.hideLoading();
                view.onBindEmailError(throwable);
              }
            }))
    );
  }

  @Override
  public void loadAccountInfo() {
    subscriptions
        .add(ManagerApiService.getInstance()
            .getCurrentAccountInfo(EPassportSdkManager.getToken())
            .compose(RxTransformer.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(this::onAccountInfoLoaded, view::onAccountInfoError));
  }

  @Override
  public void verifyOldEmail(String code) {
    // Wraps the code in a map so requestVerifyOldEmail can be handed to VerifyTransform together
    // with the same params.
    Map<String, String> params = new HashMap<>();
    params.put("emailCode", code);
    requestVerifyOldEmail(params);
  }

  private void requestVerifyOldEmail(Map<String, String> params) {
    view.showLoading();
    this.subscriptions.add(ManagerApiService.getInstance()
        .verifyOldEmailCode(params)
        .subscribeOn(Schedulers.io())
        .compose(RxTransformer.responseTransformer())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(throwable -> this.recoverVerifyOldEmailError(
            params,
            throwable))
        .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
          @Override
          public void onNext(EPassportApiResponse<NormalResponse> response) {
            view.hideLoading();
            view.onEmailVerified();
          }

          @Override
          public void onError(Throwable throwable) {
            view.hideLoading();
            view.onVerifyOldEmailCodeError(throwable);
          }
        })));
  }

  @Override
  public void requestEmailCode(String email) {
    Map<String, String> params = new HashMap<>();
    params.put("email", email);
    sendEmailCode2(params);
  }

  /**
   * Casts the response data to BizAccountInfo, unchecked, and passes its biz account to the view.
   */
  private void onAccountInfoLoaded(EPassportApiResponse response) {
    BizAccountInfo bizInfoResult = (BizAccountInfo) response.getData();
    view.showBizAccount(bizInfoResult.getBizAccount());
  }

  /**
   * Shared with the fragment, which adds its RxBinding subscriptions here.
   */
  public CompositeSubscription getSubscriptions() {
    return subscriptions;
  }

  @Override
  public void requestOldEmailCode() {
    sendOldEmailCode2(new HashMap<>());
  }

  @Override
  public void showLoading(boolean b) {

  }

  @Override
  public void onDestroy() {
    // clear unsubscribes every added subscription and leaves the composite usable for new ones.
    this.subscriptions.clear();
  }

  @Override
  public void onPause() {

  }

  /**
   * Values 0 and 1, the same numbers the fragment uses for stepIndex.
   */
  public interface BindEmailType {

    int VERIFY_OLD_EMAIL = 0;
    int BIND_NEW_EMAIL = 1;
  }
}
