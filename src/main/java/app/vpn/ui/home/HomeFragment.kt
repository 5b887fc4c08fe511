/*
 * Drives the VPN home screen: it turns taps on the main switch into connect or disconnect requests
 * and redraws the switch and status text from the VPN state held in the activity-scoped
 * MainViewModel. Each resume requests the server list and makes sure an interstitial ad is
 * available. Until that check finishes, isAdReady keeps the screen in a locked "encrypting" look,
 * and once it finishes the current state is re-emitted so the real state is drawn. Connects and
 * disconnects go through an interstitial unless ads are removed. Free users get a countdown that
 * disconnects when the stored connection TTL runs out, and disconnects can lead to a one-time
 * review prompt.
 */
package app.vpn.ui.home

import ads.AdManager
import ads.AdmobManager
import ads.YandexAdManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import app.vpn.ui.MainActivity
import app.vpn.ui.MainViewModel
import app.vpn.ui.alertmessage.AlertMessageDialog
import app.vpn.ui.appupdate.AppUpdateDialog
import app.vpn.ui.home.disabledialog.DisconnectVPNDialog
import app.vpn.ui.home.review.NegativeReviewDialog
import app.vpn.ui.home.review.ReviewDialog
import app.vpn.ui.home.timelimitalert.TimeLimitAlertDialog
import bindings.BatteryDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import com.v2ray.ang.preference.V2RayDataStore
import dagger.hilt.android.AndroidEntryPoint
import data.AppPrefs
import data.VpnState
import databinding.HomeBinding
import images.putUrl
import io.deveem.byemydpi2.R
import javax.inject.Inject
import logging.Logger
import app.vpn.core.AnalyticsFirebase
import app.vpn.core.VpnConnectionManager
import timing.DelayUtil
import utils.getDeviceName
import utils.showToast

@AndroidEntryPoint
class HomeFragment : BaseFragment<HomeBinding, HomeViewModel>() {

    companion object {
        /**
         * Stored TTL values below this many milliseconds are reset to zero before the countdown is
         * built.
         */
        private const val TTL_SKIP_THRESHOLD_MS = 6_000L
        /**
         * Taps on the switch that come within this many milliseconds of the last accepted tap are
         * ignored.
         */
        private const val SWITCH_DEBOUNCE_MS = 500L
        /**
         * Free users whose stored "ConnectionTimeFree" value is below this get the countdown and
         * the free-time labels on Connected; at or above it they are hidden.
         */
        private const val FREE_TIME_THRESHOLD_S = 86_402L
    }

    // ── Dependencies ──────────────────────────────────────────────────────────

    @Inject lateinit var sharedPreferences: AppPrefs
    @Inject lateinit var analyticsFirebase: AnalyticsFirebase
    @Inject lateinit var v2RayManager: VpnConnectionManager
    /**
     * The only ad manager used in this class; its nested admob, yandex and easy managers are read
     * directly in initAds to check for a loaded interstitial.
     */
    @Inject lateinit var adManager: AdManager
    @Inject lateinit var yandexAdManager: YandexAdManager
    @Inject lateinit var admobManager: AdmobManager

    // ── ViewModels ────────────────────────────────────────────────────────────

    override val viewModel: HomeViewModel by viewModels()
    /**
     * Scoped to the activity, so the VPN state, servers and dialog-shown flags outlive this
     * fragment's view and are shared with other screens.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    // ── State ─────────────────────────────────────────────────────────────────

    private var lastSwitchClick = 0L
    /**
     * Stays false until initAds has confirmed or loaded an interstitial; while false,
     * updateVpnStatusUI ignores the real state and keeps the switch disabled.
     */
    private var isAdReady = false

    /**
     * At most one timer is live: every new timer first goes through cancelAndClearCountdownTimer,
     * and stopping or destroying the fragment clears it.
     */
    private var countdownTimer: CountDownTimer? = null

    // ── Launcher ──────────────────────────────────────────────────────────────

    private val requestVpnPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { }

    // ── Countdown timer ───────────────────────────────────────────────────────

    private fun cancelAndClearCountdownTimer() {
        countdownTimer?.cancel()
        countdownTimer = null
    }

    /**
     * Called on each Connected state for free users; it rebuilds the auto-disconnect timer from
     * the absolute expiry time in V2RayDataStore.connectionTTL.
     */
    private fun calculatingConnectionTimer() {
        if (V2RayDataStore.connectionTTL < TTL_SKIP_THRESHOLD_MS) {
            V2RayDataStore.connectionTTL = 0L
        }

        cancelAndClearCountdownTimer()

        // The duration is the stored expiry minus the current time, e.g. expiry now+90_000 gives a
        // 90 s timer; onTick is empty, so the one-second interval only paces unused ticks.
        countdownTimer = object : CountDownTimer(
            V2RayDataStore.connectionTTL - System.currentTimeMillis(),
            1_000,
        ) {
            override fun onTick(millisUntilFinished: Long) {}

            // Expiry goes through the same ad-gated stop path as a user disconnect.
            override fun onFinish() {
                stopVPNWithAd()
            }
        }.also { it.start() }
    }

    // ── Ads ───────────────────────────────────────────────────────────────────

    private fun initAds() {
        // The readiness check applies only when ads are on and a network is configured; otherwise
        // the fragment counts as ready at once.
        if (!sharedPreferences.adsRemoved && sharedPreferences.adNetwork != "none") {
            // An interstitial that is already available needs no new request
            val isReady = when (adManager.currentAdNetwork) {
                "admob" -> adManager.admobManager.isInterstitialAdLoaded()
                "yandex" -> adManager.yandexAdManager.interstitialAd != null
                "easy" -> adManager.easyAdManager.interstitialAd != null
                "none" -> true
                else -> false
            }
            // With no loaded interstitial, readiness is deferred to the load callback, which sets
            // the flag and re-emits the current state so the switch unlocks.
            if (!isReady) {
                adManager.loadInterstitialAd {
                    isAdReady = true
                    mainViewModel.vpnState.value?.let {
                        mainViewModel.forceUpdateVPNState(it)
                    }
                }
                // Returning here keeps the switch locked until the callback fires; if the load
                // never calls back, the screen stays in the "encrypting" look.
                return
            }
        }
        // Re-emitting the unchanged state is needed because updateVpnStatusUI only runs on
        // emissions, and the last one may have been drawn while still locked.
        isAdReady = true
        mainViewModel.vpnState.value?.let {
            mainViewModel.forceUpdateVPNState(it)
        }
    }

    private fun initBatteryOptimization() {
        val powerManager = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
        // Only prompts when the app is not already exempt from battery optimization.
        if (!powerManager.isIgnoringBatteryOptimizations(requireContext().packageName)) {
            showBatteryDialog()
        }
    }

    /**
     * Wires view clicks and the results from the paywall and server list screens; the result keys
     * must match what those screens set.
     */
    override fun initListeners() {
        super.initListeners()
        binding.btnShare.setOnClickListener { onShareClick(it) }
        binding.flSwitchVpnContainer.setOnClickListener { onVpnSwitchClick(it) }
        binding.cvServer.setOnClickListener { onServerListClick(it) }
        binding.ibtnMenu.setOnClickListener { onSettingsClick(it) }
        binding.tvPremium.setOnClickListener { onPaywallClick(it) }
        binding.tvFreeTime.setOnClickListener { onTimeLimitClick(it) }
        // Both results stop the VPN without an ad, so the next connect uses whatever server the
        // other screen chose.
        setFragmentResultListener("paywallServerRequest") { key, bundle -> onPaywallResult(key, bundle) }
        setFragmentResultListener("serverListRequest") { key, bundle -> onServerListResult(key, bundle) }
    }

    override fun initSubscribers() {
        // Captured before the super call and handed to observeAlerts, so the alert observers log
        // through this binding instance.
        val viewBinding = binding
        super.initSubscribers()
        setVPNStatusSubscriber()
        // The running-state bridge is added only when no state has been published yet, so a state
        // kept in the activity ViewModel is not overwritten by a fresh screen.
        if (mainViewModel.vpnState.value == null) {
            observeRunningState()
        }
        observeAlerts(viewBinding)
    }

    override fun initView() {
        super.initView()
        // The battery prompt is offered only on the first launch; the flag is cleared right after,
        // whether or not the user acts on it.
        if (sharedPreferences.preferences.getBoolean("FirstLaunch", true)) {
            initBatteryOptimization()
        }
        sharedPreferences.preferences.edit { putBoolean("FirstLaunch", false) }
        binding.tvPremium.visibility = if (!sharedPreferences.adsRemoved) View.VISIBLE else View.GONE
        // The banner is requested only while the fragment has a context.
        context?.let { adManager.showBannerAd(it, binding.adBannerContainer) }
    }

    private fun initServerUI() {
        val viewBinding = binding
        // Redraws the active-server card whenever setActiveServer emits; the emitted value is
        // ignored and the server is read again from the ViewModel.
        mainViewModel.setActiveServer().observe(viewLifecycleOwner) { updateActiveServerUI(viewBinding) }
    }

    /**
     * Runs on every resume: it refetches servers with the stored token (a fixed placeholder when
     * none is stored), and every emission rebinds the active-server observer.
     */
    private fun initServers() {
        mainViewModel.getApiServers(
            sharedPreferences.preferences.getString("server_token", "YOUR_SERVER_TOKEN").toString(),
        )
        mainViewModel.servers.observe(viewLifecycleOwner) { updateServersUI() }
    }

    private fun setVPNStatusSubscriber() {
        mainViewModel.vpnState.observe(viewLifecycleOwner) { updateVpnStatusUI(it) }
    }

    // ── Dialogs ───────────────────────────────────────────────────────────────

    private fun showBatteryDialog() {
        // A one-off bottom sheet that explains battery optimization and can open the system
        // exemption request for this package.
        val dialog = BottomSheetDialog(requireContext(), R.style.CustomBottomSheet)
        val dialogBinding = BatteryDialogBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        // Clears the sheet container background so the custom style's shape is visible.
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.background = null

        dialogBinding.btnClose.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnSetting.setOnClickListener {
            dialog.dismiss()
            // The "package:" URI names this app as the target of the exemption request.
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = "package:${requireContext().packageName}".toUri()
            }
            startActivity(intent)
        }

        dialog.show()
    }

    // ── Start / stop ──────────────────────────────────────────────────────────

    private fun reconnectVPN() {
        analyticsFirebase.logVPNFirstConnect()
        val active = mainViewModel.getActiveServer() ?: return
        analyticsFirebase.logServerConnect(active.id)
    }

    /**
     * Does nothing without an active server; otherwise it logs the server, asks the connection
     * manager to connect and publishes "Connecting" so the switch locks until a later state
     * arrives.
     */
    private fun startVPN() {
        val active = mainViewModel.getActiveServer() ?: return
        analyticsFirebase.logServerConnect(active.id)
        v2RayManager.connect(active)
        mainViewModel.updateVPNState("Connecting")
    }

    /**
     * With ads on, the connect runs only from the interstitial's callback.
     */
    private fun startVPNWithAd() {
        if (sharedPreferences.adsRemoved) {
            startVPN()
            return
        }
        adManager.showInterstitialAd(requireActivity()) { startVPN() }
    }

    /**
     * Disconnects, drops the auto-disconnect timer and, if the review prompt has not been
     * attempted before, schedules it half a second later.
     */
    private fun stopVPN() {
        v2RayManager.disconnect()
        cancelAndClearCountdownTimer()

        if (!sharedPreferences.preferences.getBoolean("ReviewDialogShown", false)) {
            // The delay lets the disconnect finish before the dialog appears; showReviewDialog
            // checks again that the fragment is attached.
            DelayUtil.delayed(500) { showReviewDialog() }
        }
    }

    private fun stopVPNWithAd() {
        if (sharedPreferences.adsRemoved) {
            stopVPN()
            return
        }
        adManager.showInterstitialAd(requireActivity()) { stopVPN() }
    }

    private fun showReviewDialog() {
        // The same attachment check as the other dialogs, because this runs from a delayed
        // callback after the fragment may have left.
        if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            ReviewDialog(requireContext(), ::onReviewCallback).show()
        }
        // The flag is written even when the dialog could not be shown, so the prompt is tried at
        // most once.
        sharedPreferences.preferences.edit { putBoolean("ReviewDialogShown", true) }
    }

    // ── Review callbacks ──────────────────────────────────────────────────────

    private fun onReviewCallback(isPositive: Boolean) {
        // A positive answer goes to the Play in-app review flow; a negative one opens a feedback
        // dialog whose text is sent to support.
        if (isPositive) {
            onPositiveReviewCallback()
            return
        }
        // Only the log line remains when the activity is gone.
        if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            NegativeReviewDialog(requireContext(), ::onNegativeReviewCallback).show()
            return
        }
        Logger.tag("Home Fragment").e("Activity is not available")
    }

    private fun onPositiveReviewCallback() {
        if (!isAdded) return
        // The review manager is built from the application context so it does not hold on to the
        // fragment's activity.
        val reviewManager = context?.applicationContext?.let { ReviewManagerFactory.create(it) }
        // Two async steps: requestReviewFlow yields a ReviewInfo, which launchReviewFlow needs.
        // isAdded is checked in each callback because the fragment can detach in between.
        reviewManager?.requestReviewFlow()?.addOnCompleteListener { task ->
            if (!isAdded) return@addOnCompleteListener
            if (!task.isSuccessful) {
                val exception = task.exception
                // Play review failures carry an error code; any other exception is logged as is.
                if (exception is ReviewException) {
                    Logger.tag("HomeFragment")
                        .e("Review request failed with error code: ${exception.errorCode}")
                } else {
                    Logger.tag("HomeFragment").e("Review request failed with exception: $exception")
                }
                return@addOnCompleteListener
            }
            val reviewInfo = task.result
            activity?.let { activity ->
                reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener { flowTask ->
                    if (isAdded && flowTask.isSuccessful) {
                        // The flag and the thank-you toast need a successful launch-flow task
                        // while the fragment is still attached.
                        sharedPreferences.preferences.edit { putBoolean("ReviewSuccess", true) }
                        showToast(getString(R.string.thank_you_for_feedback))
                    }
                }
            }
        }
    }

    private fun onNegativeReviewCallback(feedback: String) {
        val packageManager = requireContext().packageManager
        // The message holds the app name, a fixed version text, the device name and the user's
        // feedback.
        val message = getString(R.string.app_name) + " Android \nVersion 1.1.2(16) | " +
            getDeviceName() + " \n\n" + feedback
        val supportUrl = getString(R.string.url_support)
        // Uri.encode keeps the line breaks, spaces and "|" in the message intact inside the text
        // query parameter.
        val url = "$supportUrl?text=${Uri.encode(message)}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The intent starts only if some app can handle the URL, so the attempt cannot fail for
        // lack of a handler.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending onFinish from running stopVPNWithAd after the fragment
        // is destroyed.
        cancelAndClearCountdownTimer()
    }

    /**
     * Servers and ad readiness are rechecked each time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        initServers()
        initAds()
    }

    // ── Binding hook ──────────────────────────────────────────────────────────

    override fun inflateViewBinding(): HomeBinding =
        HomeBinding.bind(layoutInflater.inflate(R.layout.fragment_home, null, false))

    // ── UI update helpers ─────────────────────────────────────────────────────

    private fun updateActiveServerUI(binding: HomeBinding) {
        // Nothing is drawn until the ViewModel has an active server.
        val activeServer = mainViewModel.getActiveServer() ?: return

        binding.tvCountryName.text = activeServer.title
        binding.tvFreeOrPremiumServer.apply {
            isVisible = true
            // Premium servers get the premium label, background and black text; free servers get
            // the free label, background and white text.
            if (activeServer.premium) {
                text = getString(R.string.premium)
                setBackgroundResource(R.drawable.bg_premium_server)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            } else {
                text = getString(R.string.free)
                setBackgroundResource(R.drawable.bg_free_server)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
        }
        // The flag image is loaded only when the server has a flag URL.
        activeServer.flagUrl?.let { binding.sivFlag.putUrl(it) }
    }

    private fun updateServersUI() = initServerUI()

    private fun observeRunningState() {
        // Maps the service's running flag onto the shared state: true publishes "Connected", false
        // publishes "Stopped".
        mainViewModel.isRunning().observe(viewLifecycleOwner) { running ->
            val status = if (running) "Connected" else "Stopped"

            mainViewModel.updateVPNState(status)

            val message = "isRunning $running"
            Logger.tag("HomeFragment").d(message)
        }
    }

    private fun observeAlerts(binding: HomeBinding) {
        // Shows the alert dialog on the first message only; later emissions find the shown flag
        // set and just log.
        mainViewModel.alertMessage.observe(viewLifecycleOwner) { data ->
            Logger.tag(binding.javaClass.simpleName).d(data.toString())
            if (mainViewModel.alertMessageDialogShown.value == null) {
                if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                    AlertMessageDialog(
                        data, requireActivity() as MainActivity,
                        sharedPreferences.appTheme,
                    ).show()
                }
                // postValue sets the flag on a later main-thread pass, and it is set even if the
                // dialog was skipped because the activity was gone.
                mainViewModel.alertMessageDialogShown.postValue(true)
            }
        }

        mainViewModel.lastRelease.observe(viewLifecycleOwner) { data ->
            Logger.tag(binding.javaClass.simpleName).d(data.toString())
            // Only releases whose versionCode is above 16 lead to the update dialog and set the
            // shown flag.
            if (data.versionCode > 16) {
                if (mainViewModel.lastReleaseDialogShown.value == null &&
                    isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed
                ) {
                    AppUpdateDialog(
                        requireContext(),
                        data,
                        sharedPreferences.appTheme,
                    ).show()
                }
                // As with alerts, the flag is posted even when the dialog was skipped, so the
                // update prompt is tried once per ViewModel.
                mainViewModel.lastReleaseDialogShown.postValue(true)
            }
        }
    }

    private fun updateVpnStatusUI(state: VpnState?) {
        // Load the ad shown by the disconnect dialog once connected
        if (state == VpnState.Connected) {
            context?.let { adManager.loadRectangleBannerAd(it) }
        }

        // All three real states are drawn only after initAds has finished; otherwise the else
        // branch keeps the locked look.
        if (isAdReady) {
            Logger.tag("HomeFragment").d("vpnStatusObserver $state $isAdReady")
            when (state) {
                VpnState.Connected -> {
                    binding.switchVpn.thumbDrawable =
                        ContextCompat.getDrawable(requireContext(), R.drawable.switch_thumb_green)
                    // The switch view itself stays disabled in every state; taps reach the code
                    // through its container, which is enabled here so the user can disconnect.
                    binding.switchVpn.isEnabled = false
                    binding.flSwitchVpnContainer.isEnabled = true
                    binding.switchVpn.isChecked = true
                    binding.tvTimer.isVisible = true
                    binding.tvStatus.text =
                        getString(R.string.privacy_shield_is_on)
                    binding.tvStatus.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(), R.color.secondary_green,
                        ),
                    )

                    // The free-time labels and countdown apply only when ads are on and the stored
                    // value is under the threshold.
                    if (!sharedPreferences.adsRemoved) {
                        val connectionTime = sharedPreferences.preferences.getLong(
                            "ConnectionTimeFree",
                            3600,
                        )
                        // When nothing is stored the value is 3600, which is below the threshold,
                        // so the countdown starts and the labels show.
                        if (connectionTime < FREE_TIME_THRESHOLD_S) {
                            calculatingConnectionTimer()
                            binding.tvFreeTime.isVisible = true
                            binding.tvTimer.isVisible = true
                        } else {
                            binding.tvFreeTime.isVisible = false
                            binding.tvTimer.isVisible = false
                        }
                    } else {
                        binding.tvFreeTime.isVisible = false
                        binding.tvTimer.isVisible = false
                    }
                }

                // The container is disabled while connecting, so a second tap cannot start another
                // connect.
                VpnState.Connecting -> {
                    binding.switchVpn.isChecked = true
                    binding.switchVpn.thumbDrawable =
                        ContextCompat.getDrawable(requireContext(), R.drawable.switch_thumb_orange)
                    binding.switchVpn.isEnabled = false
                    binding.flSwitchVpnContainer.isEnabled = false
                    binding.tvStatus.text =
                        getString(R.string.activating_privacy_shield)
                    binding.tvStatus.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(), R.color.secondary_orange,
                        ),
                    )
                }

                // Resets the switch to white and unchecked, re-enables the container and hides the
                // free-time labels.
                VpnState.Stopped -> {
                    binding.tvStatus.text =
                        getString(R.string.tap_to_protect_your_data)
                    binding.tvStatus.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(), R.color.secondary_gray,
                        ),
                    )
                    binding.switchVpn.isVisible = true
                    binding.switchVpn.isEnabled = false
                    binding.flSwitchVpnContainer.let {
                        it.isEnabled = true
                        binding.switchVpn.isChecked = false
                        binding.switchVpn.thumbDrawable =
                            ContextCompat.getDrawable(
                                requireContext(), R.drawable.switch_thumb_white,
                            )
                    }
                    binding.tvFreeTime.isVisible = false
                    binding.tvTimer.isVisible = false
                    // A stop from any source also clears the auto-disconnect timer.
                    cancelAndClearCountdownTimer()
                }

                else -> {
                    val message = "vpnStatus: else $state"
                    Logger.tag("HomeFragment").d(message)
                }
            }
        } else {
            // Shown while waiting for ad readiness; the container is disabled, so taps do nothing
            // until initAds finishes.
            binding.switchVpn.thumbDrawable =
                ContextCompat.getDrawable(requireContext(), R.drawable.switch_thumb_orange)
            binding.switchVpn.isEnabled = false
            binding.flSwitchVpnContainer.isEnabled = false
            binding.tvStatus.text =
                getString(R.string.encrypting_data)
            binding.tvStatus.setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(), R.color.secondary_orange,
                ),
            )
        }
    }

    // ── Click handlers ────────────────────────────────────────────────────────

    private fun onVpnSwitchClick(it: View) {
        // Example: if the last accepted tap was at 1_000 ms, a tap at 1_400 ms is dropped, and
        // because it does not update lastSwitchClick, a tap at 1_600 ms is accepted.
        if (System.currentTimeMillis() - lastSwitchClick <= SWITCH_DEBOUNCE_MS) return

        // Disconnecting always goes through a confirmation dialog whose first callback shows the
        // rectangle banner loaded on Connected; its last callback stops the VPN.
        if (mainViewModel.vpnState.value == VpnState.Connected) {
            if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                DisconnectVPNDialog(
                    requireContext(), { adManager.showRectangleBannerAd(it) },
                    {}, { stopVpnFromSwitch() },
                ).show()
            }
        } else {
            // Taps while Connecting start nothing but still reach the analytics call below.
            if (mainViewModel.vpnState.value != VpnState.Connecting &&
                mainViewModel.vpnState.value != VpnState.Connected
            ) {
                val activeServer = mainViewModel.getActiveServer()
                if (activeServer != null) {
                    if (activeServer.profileIds.isNotEmpty()) {
                        // VpnService.prepare returns null when the user has already granted VPN
                        // consent; otherwise it returns the system consent intent, which is
                        // launched instead of connecting.
                        val intent = VpnService.prepare(requireContext())
                        if (intent == null) {
                            startVPNWithAd()
                            binding.switchVpn.isChecked = true
                        } else {
                            requestVpnPermission.launch(intent)
                        }
                    } else {
                        // A server without profile IDs cannot be connected, so the user is asked
                        // to pick another country.
                        showToast(getString(R.string.unable_to_connect_please_select_a_different_country))
                    }
                }
            }
            // Logged on every accepted tap outside the Connected state, even when no connect was
            // started.
            analyticsFirebase.logVPNFirstConnect()
        }
        // Only accepted taps move the debounce window forward.
        lastSwitchClick = System.currentTimeMillis()
    }

    /**
     * The switch is unchecked right away, without waiting for the ad and the disconnect; the
     * Stopped state redraws it later.
     */
    private fun stopVpnFromSwitch() {
        stopVPNWithAd()
        binding.switchVpn.isChecked = false
    }

    /**
     * Shares the store link as plain text through the system chooser.
     */
    private fun onShareClick(it: View) {
        val appLink = getString(R.string.share_link)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, appLink)
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)))
    }

    private fun onServerListClick(it: View) {
        navigateSafe(HomeFragmentDirections.actionHomeFragmentToServerListFragment())
    }

    private fun onSettingsClick(it: View) {
        navigateSafe(HomeFragmentDirections.actionHomeFragmentToSettingsFragment())
    }

    private fun onPaywallClick(it: View) {
        // The "home" argument tells the paywall which screen opened it.
        navigateSafe(HomeFragmentDirections.actionHomeFragmentToPaywallFragment("home"))
    }

    /**
     * Opens the time-limit dialog only while the activity is alive; it reads its data from the
     * shared preferences.
     */
    private fun onTimeLimitClick(it: View) {
        if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            TimeLimitAlertDialog(requireContext(), sharedPreferences).show()
        }
    }

    /**
     * Any non-null "paywallServerBundle" string stops the current connection; the key and the
     * string's value are not used.
     */
    private fun onPaywallResult(key: String, bundle: Bundle) {
        val paywallServerBundle = bundle.getString("paywallServerBundle")
        if (paywallServerBundle != null) {
            stopVPN()
        }
    }

    /**
     * Picking a server in the list sends "serverListBundle", and any non-null value stops the
     * current connection before the next one.
     */
    private fun onServerListResult(key: String, bundle: Bundle) {
        val serverListBundle = bundle.getString("serverListBundle")
        if (serverListBundle != null) {
            stopVPN()
        }
    }
}
