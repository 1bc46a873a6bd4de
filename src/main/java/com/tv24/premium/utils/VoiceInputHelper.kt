/*
 * Wraps a single SpeechRecognizer, created lazily, and exposes its progress as Compose state.
 * startListening creates and wires the recognizer on first use and reuses it afterwards. The
 * listener clears the partial text on an error or on final results, and passes a non-blank final
 * phrase to onResult. cleanup destroys the recognizer, so the next startListening builds a new
 * one.
 */
package com.tv24.premium.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * Voice input on Android's SpeechRecognizer (the caller holds the microphone permission): while
 * listening, [partialResult] holds what has been heard so far; the final phrase goes to [onResult].
 */
class VoiceInputHelper(private val context: Context, private val onResult: (String) -> Unit) {
    /**
     * The writable states stay private, and callers get read-only State views of the same objects.
     */
    private val listening = mutableStateOf(false)
    private val partial = mutableStateOf("")
    val isListening: State<Boolean> = listening
    val partialResult: State<String> = partial
    private var recognizer: SpeechRecognizer? = null

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
        // An error only ends listening and clears the partial text; onResult is not called.
        override fun onError(error: Int) {
            listening.value = false
            partial.value = ""
        }
        override fun onPartialResults(partialResults: Bundle?) {
            // A partial result with no text leaves the previous partial text in place.
            firstOf(partialResults)?.let { partial.value = it }
        }
        override fun onResults(results: Bundle?) {
            listening.value = false
            partial.value = ""
            firstOf(results)?.takeIf { it.isNotBlank() }?.let(onResult)
        }
    }

    /**
     * The first recognition candidate, or null when the bundle or its list is missing or empty.
     */
    private fun firstOf(bundle: Bundle?) = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()

    fun startListening() {
        val speechRecognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(listener)
            recognizer = it
        }
        // Reset before starting, so text from an earlier session does not show in the new one.
        partial.value = ""
        listening.value = true
        // Partial results are asked for in the intent; that is what feeds onPartialResults.
        speechRecognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        )
    }

    /**
     * The partial text is not cleared here; a later onResults or onError clears it.
     */
    fun stopListening() {
        recognizer?.stopListening()
        listening.value = false
    }

    fun cleanup() {
        recognizer?.destroy()
        recognizer = null
        listening.value = false
    }
}
