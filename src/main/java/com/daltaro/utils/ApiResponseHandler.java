/*
 * Applies the side payloads of an API response to the shared model. The main-stage node is
 * converted into a MainStageAlert and handed to the model first. Then an alert array is converted
 * into Alert objects, and each alert's fan loyalty is copied onto the logged-in user. Finally the
 * list is stored on the model.
 */
package com.daltaro.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.daltaro.model.Alert;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Model;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.ApiResponse;

import java.util.List;

public class ApiResponseHandler
{
	public static void handleResponse(ObjectMapper objectMapper, ApiResponse apiResponse)
	{
		notifyMainStageAlert(apiResponse.getMainStageNode(), objectMapper);

		handleAlerts(apiResponse.getAlertNode(), objectMapper);
	}

	private static void notifyMainStageAlert(JsonNode mainStageNode, ObjectMapper objectMapper)
	{
		// Stays null when the node is absent, so the model is notified on every response, with
		// null when no main-stage data arrived.
		MainStageAlert mainStageAlert = null;

		if (mainStageNode != null)
		{
			mainStageAlert = objectMapper.convertValue(mainStageNode, objectMapper.getTypeFactory().constructType(MainStageAlert.class));
		}

		Model.getInstance().notifyMainStageAlert(mainStageAlert);
	}

	@Deprecated
	private static void handleAlerts(JsonNode alertNode, ObjectMapper objectMapper)
	{
		// A missing node, or one that is not a JSON array, is skipped and the model's stored
		// alerts are left untouched.
		if (alertNode instanceof ArrayNode)
		{
			List<Alert> alerts = objectMapper.convertValue(alertNode, objectMapper.getTypeFactory().constructCollectionType(List.class, Alert.class));

			UserLogin userLogin = Model.getInstance().getUserLogin();

			if (userLogin != null)
			{
				int alertsSize = alerts.size();

				// Loyalty is overwritten once per alert in list order, so the last alert that
				// carries a user wins.
				for (int i = 0; i < alertsSize; i++)
				{
					Alert alert = alerts.get(i);

					try
					{
						// A null anywhere in the params-to-user chain throws, and the catch below
						// swallows it so that alert leaves loyalty unchanged.
						userLogin.setFanLoyalty(alert.getParams().getUser().getFanLoyalty());
					}
					catch (NullPointerException ignored)
					{

					}
				}
			}

			// The alerts are stored even when no user is logged in.
			Model.getInstance().setAlerts(alerts);
		}
	}
}
