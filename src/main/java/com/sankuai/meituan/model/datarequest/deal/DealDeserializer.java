/*
 * Converts a deal JSON object into a Deal. It first takes a set of fields out of the object and
 * keeps each one as a string: a primitive becomes its own text, and an object or array becomes its
 * JSON text. It then parses the rest with Constants.gson and sets the kept strings on the result.
 * menu, mealcount, terms and pricecalendar are always set, with an empty string when the key is
 * missing. The other fields are set only when the key was present and usable, so when they are
 * absent the default parse result stands.
 */
package com.sankuai.meituan.model.datarequest.deal;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.model.dao.Deal;
import com.sankuai.meituan.model.datarequest.Constants;

import java.lang.reflect.Type;

public class DealDeserializer implements JsonDeserializer<Deal> {

	/**
	 * Returns def for null, empty, whitespace-only or unparsable text; for example " 42 " gives
	 * 42, while "4.2" or "abc" gives def.
	 */
	private static long parseLongOrDefault(String content, long def) {
		if (!TextUtils.isEmpty(content)) {
			content = content.trim();

			try {
				// Checked again after trimming so that whitespace-only input keeps def without an
				// exception being thrown.
				if (!TextUtils.isEmpty(content)) {
					def = Long.parseLong(content);
				}
			} catch (Exception e) {
			}
		}

		return def;
	}

	@Override
	public Deal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// This is the same object as json, so each remove below changes what Constants.gson parses
		// at the end.
		JsonObject jsonObject = json.getAsJsonObject();
		String priceCalendar = "";
		if (jsonObject.has("pricecalendar")) {
			JsonElement priceCal = jsonObject.get("pricecalendar");
			// For example "menu":[{"a":1}] becomes the string [{"a":1}], and "menu":"x" becomes x
			// without quotes.
			priceCalendar = priceCal.isJsonPrimitive() ? priceCal.getAsString()
					: priceCal.toString();
			// Removed so that the default parse does not try to map a nested structure onto the
			// Deal field.
			jsonObject.remove("pricecalendar");
		}

		String menu = "";
		if (jsonObject.has("menu")) {
			JsonElement menuJson = jsonObject.get("menu");
			menu = menuJson.isJsonPrimitive() ? menuJson.getAsString()
					: menuJson.toString();
			jsonObject.remove("menu");
		}

		String mealCount = "";
		if (jsonObject.has("mealcount")) {
			JsonElement mealCountJson = jsonObject.get("mealcount");
			mealCount = mealCountJson.isJsonPrimitive() ? mealCountJson
					.getAsString() : mealCountJson.toString();
			jsonObject.remove("mealcount");
		}

		String terms = "";
		if (jsonObject.has("terms")) {
			JsonElement termsJson = jsonObject.get("terms");
			terms = termsJson.isJsonPrimitive() ? termsJson.getAsString()
					: termsJson.toString();
			jsonObject.remove("terms");
		}

		int hasEndTime = 0;
		Long endTime = 0L;
		if (jsonObject.has("endtime")) {
			JsonElement endTimeJson = jsonObject.get("endtime");
			// A JSON number is read directly; other values go through parseLongOrDefault, so
			// "endtime":" 1500 " gives 1500 and "endtime":"abc" gives 0.
			endTime = endTimeJson.isJsonPrimitive() && endTimeJson.getAsJsonPrimitive().isNumber() ? endTimeJson.getAsLong()
					: parseLongOrDefault(endTimeJson.isJsonPrimitive() ? endTimeJson.getAsString() : endTimeJson.toString(), 0);
			// A zero result leaves the key in the object and skips the setter, so the default
			// parse handles that value.
			if (endTime != 0) {
				hasEndTime = 1;
				jsonObject.remove("endtime");
			}
		}

		int hasStartTime = 0;
		Long startTime = 0L;
		if (jsonObject.has("starttime")) {
			JsonElement startTimeJson = jsonObject.get("starttime");
			startTime = startTimeJson.isJsonPrimitive() && startTimeJson.getAsJsonPrimitive().isNumber() ? startTimeJson
					.getAsLong() : parseLongOrDefault(startTimeJson.isJsonPrimitive() ? startTimeJson.getAsString() : startTimeJson.toString(),
					0);
			if (startTime != 0) {
				hasStartTime = 1;
				jsonObject.remove("starttime");
			}
		}

		int hasAttrJson = 0;
		String attrJson = null;
		if (jsonObject.has("attrJson")) {
			JsonElement attrJsonElement = jsonObject.get("attrJson");
			// Unlike salestag and the fields after it, a JSON null is not special-cased here: it
			// is not a primitive, so attrJson becomes the four-letter string "null" and is still
			// set.
			attrJson = attrJsonElement.isJsonPrimitive() ? attrJsonElement.getAsString()
					: attrJsonElement.toString();
			jsonObject.remove("attrJson");
			hasAttrJson = 1;
		}

		int hasNewRating = 0;
		String newRating = null;
		if (jsonObject.has("newrating")) {
			JsonElement newRatingElement = jsonObject.get("newrating");
			newRating = newRatingElement.isJsonPrimitive() ? newRatingElement
					.getAsString() : newRatingElement.toString();
					jsonObject.remove("newrating");
					hasNewRating = 1;
		}

		int hasHowUse = 0;
		String howUse = null;
		if (jsonObject.has("howuse")) {
			JsonElement howUseJson = jsonObject.get("howuse");
			howUse = howUseJson.isJsonPrimitive() ? howUseJson.getAsString()
					: howUseJson.toString();
					jsonObject.remove("howuse");
					hasHowUse = 1;
		}

		int hasTag = 0;
		String tag = null;
		if (jsonObject.has("tag")) {
			JsonElement tagJson = jsonObject.get("tag");
			tag = tagJson.isJsonPrimitive() ? tagJson.getAsString()
					: tagJson.toString();
					jsonObject.remove("tag");
					hasTag = 1;
		}

		int hasKtvPlan = 0;
		String ktvPlan = null;
		if (jsonObject.has("ktvplan")) {
			JsonElement ktvPlanJson = jsonObject.get("ktvplan");
			ktvPlan = ktvPlanJson.isJsonPrimitive() ? ktvPlanJson.getAsString()
					: ktvPlanJson.toString();
					jsonObject.remove("ktvplan");
					hasKtvPlan = 1;
		}

		int hasHotelExt = 0;
		String hotelExt = null;
		if (jsonObject.has("hotelExt")) {
			JsonElement hotelExtJson = jsonObject.get("hotelExt");
			// Only an object holding a nearestPoi object that contains poiId yields a value; any
			// other shape leaves the nearest poi unset.
			if (hotelExtJson.isJsonObject()) {
				JsonObject nearestJsonObject = hotelExtJson.getAsJsonObject();
				if (nearestJsonObject.has("nearestPoi")) {
					JsonElement nearestPoi = nearestJsonObject.get("nearestPoi");
					if (nearestPoi.isJsonObject()) {
						JsonObject poiJsonObject = nearestPoi.getAsJsonObject();
						if (poiJsonObject.has("poiId")) {
							// Rename "poiId" to "id" before keeping the nearest poi as a string
							JsonElement poiId = poiJsonObject.get("poiId");
							poiJsonObject.remove("poiId");
							// The rename is done in place on the nested object before it is turned
							// into text, so the kept string has "id" in place of "poiId".
							poiJsonObject.add("id", poiId);

							// nearestPoi is an object at this point, so this stores its JSON text,
							// e.g. {"id":5,"name":"x"}.
							hotelExt = nearestPoi.isJsonPrimitive() ? nearestPoi.getAsString()
									: nearestPoi.toString();

							hasHotelExt = 1;
						}
					}
				}
			}
			// hotelExt is removed whether or not a nearest poi was found, so the default parse
			// never sees it.
			jsonObject.remove("hotelExt");
		}

		int hasCampaigns = 0;
		String campaigns = null;
		if (jsonObject.has("campaigns")) {
			JsonElement campaignsJson = jsonObject.get("campaigns");
			campaigns = campaignsJson.isJsonPrimitive() ? campaignsJson
					.getAsString() : campaignsJson.toString();
					jsonObject.remove("campaigns");
					hasCampaigns = 1;
		}

		int hasRdploc = 0;
		String rdploc = null;
		if (jsonObject.has("rdploc")) {
			JsonElement rdplocJosn = jsonObject.get("rdploc");
			rdploc = rdplocJosn.isJsonPrimitive() ? rdplocJosn.getAsString()
					: rdplocJosn.toString();
					jsonObject.remove("rdploc");
					hasRdploc = 1;
		}

		int hasSecurityInfo = 0;
		String securityInfo = null;
		if (jsonObject.has("securityinfo")) {
			JsonElement securityInfoJson = jsonObject.get("securityinfo");
			securityInfo = securityInfoJson.isJsonPrimitive() ? securityInfoJson
					.getAsString() : securityInfoJson.toString();
					jsonObject.remove("securityinfo");
					hasSecurityInfo = 1;
		}

		int hasOptionalAttrs = 0;
		String optionalAttrs = null;
		if (jsonObject.has("optionalattrs")) {
			JsonElement optionalAttrsJson = jsonObject.get("optionalattrs");
			optionalAttrs = optionalAttrsJson.isJsonPrimitive() ? optionalAttrsJson
					.getAsString() : optionalAttrsJson.toString();
					jsonObject.remove("optionalattrs");
					hasOptionalAttrs = 1;
		}

		int hasSaleTag = 0;
		String salesTag = null;
		if (jsonObject.has("salestag")) {
			JsonElement salesTagJson = jsonObject.get("salestag");
			// An explicit JSON null is removed but not set, so the value from the default parse
			// stays; recommendation, packages and pois follow the same rule.
			if (salesTagJson.isJsonNull()) {
				salesTag = null;
			} else {
				salesTag = salesTagJson.isJsonPrimitive() ? salesTagJson.getAsString()
						: salesTagJson.toString();
						hasSaleTag = 1;
			}
			jsonObject.remove("salestag");
		}

		int hasRecommendation = 0;
		String recommendation = null;
		if (jsonObject.has("recommendation")) {
			JsonElement recommendationJson = jsonObject.get("recommendation");
			if (recommendationJson.isJsonNull()) {
				recommendation = null;
			} else {
				recommendation = recommendationJson.isJsonPrimitive() ? recommendationJson
						.getAsString() : recommendationJson.toString();
						hasRecommendation = 1;
			}
			jsonObject.remove("recommendation");
		}

		int hasPackages = 0;
		String packages = null;
		if (jsonObject.has("packages")) {
			JsonElement packagesJson = jsonObject.get("packages");
			if (packagesJson.isJsonNull()) {
				packages = null;
			} else {
				packages = packagesJson.isJsonPrimitive() ? packagesJson.getAsString()
						: packagesJson.toString();
				hasPackages = 1;
			}
			jsonObject.remove("packages");
		}

		int hasPois = 0;
		String pois = null;
		if (jsonObject.has("pois")) {
			JsonElement poisJson = jsonObject.get("pois");
			if (poisJson.isJsonNull()) {
				pois = null;
			} else {
				pois = poisJson.isJsonPrimitive() ? poisJson.getAsString()
						: poisJson.toString();
				hasPois = 1;
			}
			jsonObject.remove("pois");
		}

		int hasShike = 0;
		String shike = null;
		if (jsonObject.has("shike")) {
			JsonElement shikeJson = jsonObject.get("shike");
			shike = shikeJson.isJsonPrimitive() ? shikeJson.getAsString()
					: shikeJson.toString();
					jsonObject.remove("shike");
					hasShike = 1;
		}

		// The default parse runs only after every extracted key has been removed, and the setters
		// below then override its values.
		Deal deal = Constants.gson.fromJson(json, typeOfT);
		deal.setMenu(menu);
		deal.setMealCount(mealCount);
		deal.setTerms(terms);
		deal.setPriceCalendar(priceCalendar);

		if (hasEndTime != 0)
			deal.setEndTime(endTime);
		if (hasStartTime != 0)
			deal.setStartTime(startTime);
		if (hasAttrJson != 0)
			deal.setAttrJson(attrJson);
		if (hasNewRating != 0)
			deal.setNewRating(newRating);
		if (hasHowUse != 0)
			deal.setHowUse(howUse);
		if (hasTag != 0)
			deal.setTag(tag);
		if (hasKtvPlan != 0)
			deal.setKtvPlan(ktvPlan);
		if (hasHotelExt != 0)
			deal.setNearestPoi(hotelExt);
		if (hasCampaigns != 0)
			deal.setCampaigns(campaigns);
		if (hasSecurityInfo != 0)
			deal.setSecurityInfo(securityInfo);
		if (hasOptionalAttrs != 0)
			deal.setOptionalAttrs(optionalAttrs);
		if (hasSaleTag != 0)
			deal.setSalesTag(salesTag);
		if (hasRdploc != 0)
			deal.setRdploc(rdploc);
		if (hasRecommendation != 0)
			deal.setRecommendation(recommendation);
		if (hasPois != 0)
			deal.setPois(pois);
		if (hasPackages != 0)
			deal.setPackages(packages);
		if (hasShike != 0)
			deal.setShike(shike);

		return deal;
	}

}
