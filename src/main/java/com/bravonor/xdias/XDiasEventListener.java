/*
 * Declares the callbacks for dialog events: a scene starting, the setup, execute and completion
 * steps of output and input for a scene index, an output quit, a scenario finishing or changing,
 * and errors and warnings given as text.
 */
package com.bravonor.xdias;

/**
 * Receives the dialog events that XDias_AK posts through its handlers.
 */
public interface XDiasEventListener {

	void XDias_OnSceneStart(String sceneName);

	void XDias_OnOutputSetupRequestDetected(int sceneIndex);

	void XDias_OnInputSetupRequestDetected(int sceneIndex);

	void XDias_OnOutputExecuteRequestDetected(int sceneIndex);

	void XDias_OnOutputCompleted(int sceneIndex);

	void XDias_OnInputExecuteRequestDetected(int sceneIndex);

	void XDias_OnInputCompleted(int sceneIndex);

	void XDias_OnInputOutputCompleted(int sceneIndex);

	void XDias_OnOutputQuitRequestDetected(int quitType);

	void XDias_OnScenarioFinishDetected(int receiveValue);

	void XDias_OnScenarioChangeDetected(int receivedValue);

	void XDias_OnError(String errorMessage);

	void XDias_OnWarning(String warningMessage);
}
