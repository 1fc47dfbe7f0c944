/*
 * Runs a card payment page in a WebView and reports one outcome to a PaymentListener.
 * loadWithPostBack stores success and fail URL fragments, which the WebViewClient matches on page
 * start, on link clicks and on load errors. loadD3S stores a D3S description and registers a
 * JavaScript bridge. When its check page finishes loading, the page's JSON is matched against
 * configured success and fail fields. setResult sends onSuccess or onFailure, drops the listener
 * so later matches report nothing, and stops loading. Links that are not http are passed to the
 * listener as ACTION_VIEW intents.
 */
package com.norneno.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.AttrRes
import com.crashlytics.CrashlyticsManager
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import m2.ViewUtils
import org.json.JSONObject

/**
 * WebView для Google Pay и 3DS.
 * Автоматически настраивает:
 * - Отображение страниц
 * - Обработку внешних неизвестных URL (например: gpay://)
 * - Возврат из WebView в код по событиям
 */
class NorneNoWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    // Слушатель для возврата данных
    var listener: PaymentListener? = null

    // Ссылки для GPay
    private var postBackUrl: UrlBack? = null

    // Ссылки для D3S
    private var d3s: D3S? = null

    /**
     * Setup runs during construction, so settings and both clients are in place before either load
     * method is called.
     */
    init {
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        settings.apply {
            // JavaScript is needed for the javascript: call injected in onPageFinished, which
            // feeds the bridge.
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
        }

        isFocusable = true
        isFocusableInTouchMode = true

        webViewClient = NorneNoWebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress reaches the caller only while a listener is set, because setResult
                // clears it.
                listener?.onProgressChanged(newProgress)
            }
        }
    }

    // Загрузка оплаты через Google Pay
    fun loadWithPostBack(url: String, postBackUrl: UrlBack, listener: PaymentListener?) {
        // Each load replaces the listener, which is how a new listener is attached after setResult
        // has cleared the previous one.
        this.listener = listener
        this.postBackUrl = postBackUrl

        listener?.onStart()
        super.loadUrl(url)
    }

    // Загрузка оплаты через 3DS
    fun loadD3S(d3s: D3S, listener: PaymentListener?) {
        this.listener = listener
        this.d3s = d3s

        listener?.onStart()

        // When urlAction is null nothing loads and no bridge is added, yet onStart has already
        // fired, so no result will follow.
        d3s.url?.urlAction?.let {
            // The name "D3SInterface" must match the object used in the javascript: URL built in
            // onPageFinished.
            addJavascriptInterface(JavascriptBridge(), "D3SInterface")
            super.loadUrl(it)
        }
    }

    /**
     * Возвращает результат
     */
    private fun setResult(success: Boolean) {
        listener?.let {
            if (success) {
                it.onSuccess()
            } else {
                it.onFailure()
            }
        }

        // After this, repeated matches still call stopLoading but send no further callbacks.
        listener = null

        // Останавливаем загрузку страницы
        super.stopLoading()
    }

    // ========== Logic for GPay ========================================

    // Проверяем, является ли урл неудачным
    private fun isFailUrl(failingUrl: String) =
        postBackUrl?.fail?.any {
            // Fail fragments are matched case-sensitively, but success fragments ignore case:
            // "/ok" matches ".../OK", while "/fail" does not match ".../Fail".
            failingUrl.contains(it)
        } ?: false

    // Проверяем, является ли урл удачным
    private fun isSuccessUrl(url: String) =
        postBackUrl?.success?.any {
            url.contains(it, true)
        } ?: false

    // Проверяем, на какой странице сейчас (удачная/битая)
    private fun checkUrlResult(url: String): Boolean {
        // Success is tested first, so a URL containing both kinds of fragment counts as success.
        // True means neither matched and the page should load normally.
        if (isSuccessUrl(url)) {
            setResult(true)
        } else if (isFailUrl(url)) {
            setResult(false)
        } else {
            return true
        }

        return false
    }

    // ======================================================================

    // ========== Logic for D3S ================================

    // Проверяем, открыта ли сейчас страница проверки 3DS
    private fun isCheckPage(pageUrl: String?): Boolean {
        if (pageUrl == null) return false
        val checkAction = d3s?.url?.checkAction ?: return false
        // The page URL must be contained in checkAction, not the other way round. An identical URL
        // matches, but the page URL plus an extra query string does not.
        return checkAction.isNotEmpty() && checkAction.contains(pageUrl)
    }

    // Разбираем JSON-результат страницы 3DS
    private fun handlePageResult(pageJson: String) {
        ViewUtils.hideKeyboard(this)

        try {
            val jsonObject = JSONObject(pageJson)
            // A missing key makes get throw, and the catch treats that as failure. The fallbacks
            // apply only when the key exists with another type.
            val success = jsonObject["Success"] as? Boolean ?: false
            val status = jsonObject["Status"] as? String ?: "AUTH_FAIL"

            // Читаем удачные результаты
            d3s?.fields?.successFields?.forEach { field ->
                if (field.success == success &&
                    field.status?.contains(status, true) == true) {
                    // Success fields are tried before fail fields, and the first match wins. A
                    // status matches when the field's status contains it ignoring case, so a field
                    // "AUTH_OK" matches "auth_ok". If nothing matches, no result is sent and the
                    // listener stays set.
                    setResult(true)
                    return
                }
            }

            // Читаем неудачные результаты
            d3s?.fields?.failFields?.forEach { field ->
                if (field.success == success &&
                    field.status?.contains(status, true) == true) {
                    setResult(false)
                    return
                }
            }
        } catch (e: Exception) {
            // Malformed JSON also lands here and is reported as failure.
            CrashlyticsManager.logMessage("Google Pay fail: ${e.message}")
            // Неразборчивый ответ страницы проверки считаем неудачной оплатой
            setResult(false)
        }
    }

    // ======================================================================

    /**
     * Кастомный WebViewClient.
     * Обрабатывает вызовы:
     * - onReceivedError (выпадение ошибки загрузки страницы)
     * - shouldOverrideUrlLoading (пользователь нажимает на ссылку)
     */
    private inner class NorneNoWebViewClient : WebViewClient() {


        // ========== Logic for GPay ====================

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?,
                                     failingUrl: String) {
            // Load errors end the payment only when the failing URL contains a fail fragment.
            // Other errors are ignored.
            if (isFailUrl(failingUrl)) {
                setResult(false)
            }
        }

        override fun onPageStarted(view: WebView, url: String, icon: Bitmap?) {
            // When a result is found, the base call is skipped, since setResult has already
            // stopped loading.
            if (checkUrlResult(url)) {
                super.onPageStarted(view, url, icon)
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            val requestUri: String = request.url.toString()
            if (isFailUrl(requestUri)) {
                setResult(false)
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val requestUri: String = request.url.toString()

            if (!requestUri.startsWith("http")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(requestUri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // Отправляем внешний запрос в другое приложение
                listener?.onExternalIntent(intent)

                return true
            }

            // Ссылки на Google Play не загружаем
            if (requestUri.contains("play.google")) return true

            // Success URLs are caught before loading. Fail URLs load here and are caught later in
            // onPageStarted.
            return if (isSuccessUrl(requestUri)) {
                setResult(true)
                true
            } else super.shouldOverrideUrlLoading(view, request)
        }

        // ======================================================================

        // ========== Logic for D3S ====================

        override fun onPageFinished(view: WebView?, url: String?) {
            if (url == null) return

            // На странице проверки передаём её содержимое в JavascriptBridge
            d3s?.url?.checkAction?.let {
                if (it.isNotEmpty() && it.contains(url)) {
                    // This resolves to the outer view's loadUrl. The JSON is taken as the inner
                    // HTML of the page's first pre element. If there is no pre element, the script
                    // fails and showPage is not called.
                    loadUrl("javascript:D3SInterface.showPage(document.body.getElementsByTagName('pre')[0].innerHTML);")
                }
            }

            super.onPageFinished(view, url)
        }

        // ==========================================
    }

    /**
     * Получаем содержимое страницы 3DS и передаём его на обработку
     */
    @Suppress("unused")
    private inner class JavascriptBridge {
        @JavascriptInterface
        fun showPage(page: String?) {
            page?.let {
                // JavascriptInterface methods run off the UI thread, so the work is posted to the
                // view's thread. There the current URL is checked again, in case navigation moved
                // on before the result is handled.
                post {
                    if (isCheckPage(this@NorneNoWebView.url)) {
                        handlePageResult(page)
                    }
                }
            }
        }
    }

    /**
     * onStart fires on each load, and at most one of onSuccess or onFailure follows per listener.
     */
    interface PaymentListener {
        fun onStart()

        fun onSuccess()

        fun onFailure()

        fun onProgressChanged(progress: Int)

        fun onExternalIntent(intent: Intent)
    }
}
