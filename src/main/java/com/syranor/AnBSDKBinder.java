/*
 * Exposes static entry points that each take a caller's function id (funcID) and run a Firebase,
 * billing or Google service request, reporting the outcome through AnBSDK.callSDKResult as a
 * status string plus an info string. Most request methods first copy AnBSDK.ProcessId into pID, so
 * a result that arrives later through an AnBSDKCallback still carries the process id that was
 * current when the request was made. Most of them also check that the needed service exists and
 * report at once if it does not. Results are read back by calling loadSDKCallbackData, then the
 * three get...SDKCallback readers, which all read the same cached record.
 */
package com.syranor;

import android.util.Pair;

import com.syranor.firebase.AnBFirebase;

import org.json.JSONObject;

public class AnBSDKBinder {
    public static final String TAG = "AnBSDKBinder";
    /**
     * Last record taken from AnBSDK.getSDKCallbackData: first is the function id, second.first the
     * result status and second.second the info string. It stays null until a load returns a
     * record, and each load replaces it, including with null.
     */
    private static Pair<Integer, Pair<String, String>> mCBData = null;

    // Advances the process id so results of earlier calls can be told apart; wraps back to 1 after 65534.
    public static void resetLuaBinding(final int funcID) {
    	AnBSDK.ProcessId++;
    	if(AnBSDK.ProcessId > 0xFFFE) {
    		AnBSDK.ProcessId = 1;
    	}
    }
    
    /*  APP  */
    
    public static boolean loadSDKCallbackData() {
    	// Call this before the getters below; it caches one record so they return parts of the
    	// same record, and when it returns false they fall back to -1 or empty strings.
    	mCBData = AnBSDK.getSDKCallbackData();
    	return (mCBData != null);
    }
    
    public static int getFuncIDSDKCallback() {
    	// -1 signals that no record is loaded.
    	if(mCBData == null) {
    		return -1;
    	}
    	return mCBData.first;
    }

    public static String getResultSDKCallback() {
    	// With no record loaded an empty string is returned rather than null.
    	if(mCBData == null)  {
    		return "";
    	}
    	return mCBData.second.first;
    }
    
    public static String getInfoSDKCallback() {
    	if(mCBData == null) {
    		return "";
    	}
    	return mCBData.second.second;
    }

    public static void gameCenterLogin(final int funcID) {
    }

    /*  Firebase  */
    public static void autoLogin(final int funcID) {
    	// Snapshot taken before the asynchronous call; the callbacks close over pID, not
    	// AnBSDK.ProcessId, so a resetLuaBinding during the login does not change the id reported
    	// with its result.
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		// Reported synchronously, before this method returns, with the info built by
    		// AnBSDK.getErrorInfo from the error code and message.
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
        AnBSDK.getFirebase().autoLogin(new AnBSDKCallback() {
            public void onSuccess(String result) {
                AnBSDK.callSDKResult(pID, funcID, "success", result);
            }
            public void onFail(String result) {
                AnBSDK.callSDKResult(pID, funcID, "fail", result);
            }
        });
    }

    public static void getFCMToken(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Read synchronously, so the result is delivered within this call rather than through a
    	// callback.
    	String token = AnBSDK.getFirebase().getPushToken();
    	// An empty token is a fail with ERROR_FIREBASE_FCMTOKENNOTREADY rather than a success with
    	// empty info; a non-empty token is itself the success info.
    	if(token.isEmpty()) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_FCMTOKENNOTREADY, "FCM token is not ready."));
    	} else {
    		AnBSDK.callSDKResult(pID, funcID, "success", token);
    	}
    }

    public static void loginAnonymously(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Success and fail strings from the Firebase wrapper are forwarded unchanged, as in
    	// autoLogin.
    	AnBSDK.getFirebase().loginAnonymously(new AnBSDKCallback() {
            public void onSuccess(String result) {
                AnBSDK.callSDKResult(pID, funcID, "success", result);
            }
            public void onFail(String result) {
                AnBSDK.callSDKResult(pID, funcID, "fail", result);
            }
        });
    }

    public static void loginWithEmail(final int funcID, final String username, final String password) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Username and password are passed straight to the Firebase wrapper; its success and fail
    	// strings are forwarded unchanged.
    	AnBSDK.getFirebase().loginEmail(username, password, new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
    }

    public static void loginWithGameCenter(final int funcID, final String token) {
    }

    public static void loginWithGoogle(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Both services are required: Google supplies the ID token and Firebase signs in with it;
    	// a missing Google is reported with ERROR_GOOGLE_NOTINITIALIZED.
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	// The false argument matches silently != 1 in googleLogin, so this is a non-silent Google
    	// login.
    	AnBSDK.getGoogle().login(false, new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				// A fail string of exactly "cancel" becomes status "cancel" with empty info; any
				// other string is a "fail" with that string as info.
				if(result.equals("cancel")) {
					AnBSDK.callSDKResult(pID, funcID, "cancel", "");
				} else {
					AnBSDK.callSDKResult(pID, funcID, "fail", result);
				}
			}
			@Override
			public void onSuccess(String id_token) {
				// Second step: the Google ID token becomes a Firebase credential under provider
				// "google.com", and only the Firebase outcome decides the reported status; a
				// success result is passed through AnBFirebase.addGoogleLoginInfo before
				// reporting.
				AnBSDK.getFirebase().signInWithCredential("google.com", AnBFirebase.getGoogleCredential(id_token), new AnBSDKCallback() {
                    public void onSuccess(String result) {
                        AnBSDK.callSDKResult(pID, funcID, "success", AnBFirebase.addGoogleLoginInfo(result));
                    }
                    public void onFail(String result) {
                        AnBSDK.callSDKResult(pID, funcID, "fail", result);
                    }
                });
				
			}
		});
    }

    public static void linkWithEmail(final int funcID, final String username, final String password) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Unlike loginWithEmail, this links a credential built by AnBFirebase.getEmailCredential
    	// to the current Firebase user under provider "email".
    	AnBSDK.getFirebase().linkWithCredential("email", AnBFirebase.getEmailCredential(username, password), new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
    }

    public static void createUserWithEmail(final int funcID, final String username, final String password) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Success and fail strings from the Firebase wrapper are forwarded unchanged.
    	AnBSDK.getFirebase().createUserWithEmail(username, password, new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
    }

    public static void linkWithGameCenter(final int funcID, final String token) {
    }

    public static void linkWithGoogle(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	// Same two-step flow as loginWithGoogle, except the Google token is linked to the current
    	// Firebase user instead of used to sign in.
    	AnBSDK.getGoogle().login(false, new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				if(result.equals("cancel")) {
					AnBSDK.callSDKResult(pID, funcID, "cancel", "");
				} else {
					AnBSDK.callSDKResult(pID, funcID, "fail", result);
				}
			}
			@Override
			public void onSuccess(String id_token) {
				AnBSDK.getFirebase().linkWithCredential("google.com", AnBFirebase.getGoogleCredential(id_token), new AnBSDKCallback() {
                    public void onSuccess(String result) {
                        AnBSDK.callSDKResult(pID, funcID, "success", AnBFirebase.addGoogleLoginInfo(result));
                    }
                    public void onFail(String result) {
                    	// code and subcode are read out of the fail info by
                    	// AnBSDK.getItemFromInfo.
                    	final String code = AnBSDK.getItemFromInfo(result, "code");
                    	final String subcode = AnBSDK.getItemFromInfo(result, "subcode");
                    	// Example: fail info whose code equals ERROR_FIREBASE_LOGIN and whose
                    	// subcode is "ERROR_CREDENTIAL_ALREADY_IN_USE" is reported as
                    	// "already_in_use", with Google login info added, so the caller can tell
                    	// it apart from a plain "fail"; a matching code with any other subcode is
                    	// reported as "fail".
                    	if(code.equals(AnBSDK.ERROR_FIREBASE_LOGIN) && subcode.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")) {
                    		AnBSDK.callSDKResult(pID, funcID, "already_in_use", AnBFirebase.addGoogleLoginInfo(result));
                    	} else {
	                        AnBSDK.callSDKResult(pID, funcID, "fail", result);
	                    }
                    }
                });
				
			}
		});
    }

    public static void unlinkWithEmail(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Provider ids passed to unlink are "email" here and "google.com" in unlinkWithGoogle, the
    	// same ids used by linkWithEmail and linkWithGoogle.
    	AnBSDK.getFirebase().unlink("email", new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
    }

    public static void unlinkWithFacebook(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// Only Firebase is checked here; there is no separate service check like the Google checks
    	// in the Google methods.
    	AnBSDK.getFirebase().unlink("facebook.com", new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
    }

    public static void unlinkWithGameCenter(final int funcID) {
    }

    public static void unlinkWithGoogle(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	AnBSDK.getFirebase().unlink("google.com", new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
    }
    
    public static void sendPasswordResetEmail(final int funcID, final String email) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
    	// The email is passed as given; success and fail strings are forwarded unchanged.
    	AnBSDK.getFirebase().sendPasswordResetEmail(email, new AnBSDKCallback() {
			@Override
			public void onSuccess(String result) {
				AnBSDK.callSDKResult(pID, funcID, "success", result);
			}
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
		});
    }

    public static void setUserProperty(final int funcID, String name, String value) {
    	// No result is reported for this call, and with Firebase missing it does nothing at all;
    	// funcID is not used.
    	if(AnBSDK.getFirebase() != null) {
    		AnBSDK.getFirebase().setUserProperty(name, value);
        }
    }
    
    public static void logEvent(final int funcID, String event, String param_map) {
    	if(AnBSDK.getFirebase() != null) {
    		// param_map is handed to the Firebase wrapper as the raw string; like setUserProperty,
    		// no result is reported.
    		AnBSDK.getFirebase().logEvent(event, param_map);
        }
    }
    
    public static void deleteUser(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getFirebase() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_FIREBASE_NOTINITIALIZED, "Firebase is not initialized."));
    		return;
    	}
        // Success and fail strings from the Firebase wrapper are forwarded unchanged.
        AnBSDK.getFirebase().deleteUser(new AnBSDKCallback() {
            public void onSuccess(String result) {
                AnBSDK.callSDKResult(pID, funcID, "success", result);
            }
            public void onFail(String result) {
                AnBSDK.callSDKResult(pID, funcID, "fail", result);
            }
        });
    }

    public static void subscribeToTopic(final int funcID, String topic) {
    	// Like setUserProperty, no result is reported and a missing Firebase is skipped silently.
    	if(AnBSDK.getFirebase() != null) {
            AnBSDK.getFirebase().subscribeToTopic(topic);
        }
    }

    public static void unsubscribeFromTopic(final int funcID, String topic) {
    	if(AnBSDK.getFirebase() != null) {
            AnBSDK.getFirebase().unsubscribeFromTopic(topic);
        }
    }

    /*  Billing  */
    public static void billingSetup(final int funcID, String key) {
    	final int pID = AnBSDK.ProcessId;
    	// Billing setup reports status "error" rather than "fail", both when billing is missing
    	// and when setup fails.
    	if(AnBSDK.getBilling() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "error", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
    		return;
    	}
    	AnBSDK.getBilling().startSetup(key, new AnBSDKCallback() {
    		@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "error", result);
			}
			@Override
			public void onSuccess(String info) {
				// Setup success is reported with status "purchase", not "success", so the caller
				// must check for that status.
				AnBSDK.callSDKResult(pID, funcID, "purchase", info);
			}
		});
    }

    public static void billingPurchase(final int funcID, String productId, String payload) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getBilling() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
    		return;
    	}
    	AnBSDK.getBilling().purchase(productId, payload, new AnBSDKCallback() {
            @Override
            public void onFail(String msg) {
            	// Same cancel mapping as the Google login: exactly "cancel" becomes status
            	// "cancel" with empty info.
            	if(msg.equals("cancel")) {
            		AnBSDK.callSDKResult(pID, funcID, "cancel", "");
            	} else {
            		AnBSDK.callSDKResult(pID, funcID, "fail", msg);
            	}
            }
            @Override
            public void onSuccess(String msg) {
            	AnBSDK.callSDKResult(pID, funcID, "success", msg);
            }
    	});
    }

    public static void billingSubscription(final int funcID, String productId, String payload) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getBilling() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_NOTINITIALIZED, "Billing is not initialized."));
    		return;
    	}
    	// Mirrors billingPurchase, including the "cancel" mapping, but calls subscription on the
    	// billing service.
    	AnBSDK.getBilling().subscription(productId, payload, new AnBSDKCallback() {
            public void onSuccess(String result) {
            	AnBSDK.callSDKResult(pID, funcID, "success", result);
            }
            public void onFail(String result) {
            	if(result.equals("cancel")) {
            		AnBSDK.callSDKResult(pID, funcID, "cancel", "");
            	} else {
            		AnBSDK.callSDKResult(pID, funcID, "fail", result);
            	}
            }
        });
    }

    public static void billingConfirm(final int funcID, String token) {
    	// The token is handed to consume with no callback, so no result is reported for this call.
    	if(AnBSDK.getBilling() != null) {
    		AnBSDK.getBilling().consume(token);
    	}
    }

    public static void billingQueryInventory(final int funcID) {
    	AnBSDK.getBilling();
    }
    
    public static void setFCMPushOnForeground(final int funcID, final int is_show) {
		// Any nonzero value enables it, e.g. is_show 2 gives true; only 0 disables.
		AnBSDK.IsReceivePushOnForeground = (is_show != 0);
    }
    
    public static void setPlatformServerSecretKey(final int funcID, final String key, final String algorithm) {
		// Both values are stored as given in static AnBSDK fields, with no check on either.
		AnBSDK.PlatformServerEncryptSecretKey = key;
		AnBSDK.PlatformServerEncryptAlgorithm = algorithm;
    }
    
    public static void googleLogin(final int funcID, final int silently) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	// Only silently equal to 1 requests a silent login; 0 or 2 both give a non-silent one.
    	AnBSDK.getGoogle().login(silently == 1, new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				if(result.equals("cancel")) {
					// Unlike loginWithGoogle, the "cancel" status here carries the string "cancel"
					// itself as info.
					AnBSDK.callSDKResult(pID, funcID, "cancel", result);
				} else {
					AnBSDK.callSDKResult(pID, funcID, "fail", result);
				}
			}
			@Override
			public void onSuccess(String id_token) {
				// The ID token is not reported; the info is the Google profile JSON from
				// getProfileData, or an empty string when that is null.
				JSONObject account = AnBSDK.getGoogle().getProfileData();
				String info = (account != null) ? account.toString() : "";
				AnBSDK.callSDKResult(pID, funcID, "success", info);
     		}
    	});
    }
    
    public static void googleLogout(final int funcID, final int silently) {
    	if(AnBSDK.getGoogle() != null) {
    		// Same silently == 1 mapping as googleLogin; no result is reported.
    		AnBSDK.getGoogle().logout(silently == 1);
    	}
    }

    public static void googleUpdateAchievements(final int funcID, final String achievementKey, final String progress) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	// progress is parsed here, e.g. "42" becomes 42; a string such as "" or "10%" makes
    	// Integer.parseInt throw NumberFormatException before any result is reported.
    	AnBSDK.getGoogle().updateAchievements(achievementKey, Integer.parseInt(progress), new AnBSDKCallback() {
			@Override
            public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}

            @Override
			public void onSuccess(String result) {
            	AnBSDK.callSDKResult(pID, funcID, "success", result);
			}
        });
    }

    public static void googleUpdateLeaderboards(final int funcID, final String leaderboardKey, final String score) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	// score is parsed the same way as progress in googleUpdateAchievements, with the same
    	// NumberFormatException on non-numeric input.
    	AnBSDK.getGoogle().updateLeaderboards(leaderboardKey, Integer.parseInt(score), new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}

			@Override
			public void onSuccess(String result) {
				AnBSDK.callSDKResult(pID, funcID, "success", result);
			}
        });
    }

    public static void googleUpdateQuests(final int funcID, final String questKey, final String value) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	AnBSDK.getGoogle().updateQuestEvents(questKey, Integer.parseInt(value), new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String result) {
				// The wrapper's success string is compared: exactly "success" becomes status
				// "success" with empty info; any other string is reported as status "complete"
				// with that string as info.
				if(result.equals("success")) {
					AnBSDK.callSDKResult(pID, funcID, "success", "");
				} else {
					AnBSDK.callSDKResult(pID, funcID, "complete", result);
				}
			}
        });
    }

    
    public static void googleShowAchievements(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	// Success and fail strings from the Google wrapper are forwarded unchanged.
    	AnBSDK.getGoogle().showAchievements(new AnBSDKCallback() {
            public void onSuccess(String result) {
                AnBSDK.callSDKResult(pID, funcID, "success", result);
            }
            public void onFail(String result) {
                AnBSDK.callSDKResult(pID, funcID, "fail", result);
            }
        });
    }

    public static void googleShowLeaderboards(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	AnBSDK.getGoogle().showLeaderboards(new AnBSDKCallback() {
            public void onSuccess(String result) {
                AnBSDK.callSDKResult(pID, funcID, "success", result);
            }
            public void onFail(String result) {
                AnBSDK.callSDKResult(pID, funcID, "fail", result);
            }
        });
    }

    public static void googleShowQuests(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
    	if(AnBSDK.getGoogle() == null) {
    		AnBSDK.callSDKResult(pID, funcID, "fail", AnBSDK.getErrorInfo(AnBSDK.ERROR_GOOGLE_NOTINITIALIZED, "Google is not initialized."));
    		return;
    	}
    	AnBSDK.getGoogle().showQuests(new AnBSDKCallback() {
            public void onSuccess(String result) {
                AnBSDK.callSDKResult(pID, funcID, "success", result);
            }
            public void onFail(String result) {
                AnBSDK.callSDKResult(pID, funcID, "fail", result);
            }
        });
    }

	public static void setFCMTokenRefresh(final int funcID) {
    	final int pID = AnBSDK.ProcessId;
		// The callback is registered with AnBSDK rather than passed to a Firebase call, and its
		// statuses are "refresh" and "error"; since pID was taken at registration, every report
		// through it carries that id.
		AnBSDK.setFCMTokenRefreshCallback(new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "error", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "refresh", info);
			}
		});
    }
	
	public static void sendFCMPushMessage(final int funcID, String message) {
    	final int pID = AnBSDK.ProcessId;
		// Registered before the send so the response handler is already in place when the outcome
		// of sendUpstreamMessage is delivered.
		AnBSDK.setSendPushMessageCallback(new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
		// Without Firebase the registration above has already reported the -1000 fail result.
		if (AnBSDK.getFirebase() != null)
			AnBSDK.getFirebase().sendUpstreamMessage(message);
    }
	
	public static void sendFCMPushMessageToGroup(final int funcID, final String message, String group) {
    	final int pID = AnBSDK.ProcessId;
		// Same order as sendFCMPushMessage: the callback is registered first, then the message is
		// sent.
		AnBSDK.setSendPushMessageCallback(new AnBSDKCallback() {
			@Override
			public void onFail(String result) {
				AnBSDK.callSDKResult(pID, funcID, "fail", result);
			}
			@Override
			public void onSuccess(String info) {
				AnBSDK.callSDKResult(pID, funcID, "success", info);
			}
		});
		// The group is passed to sendUpstreamMessage as a second argument; with no Firebase only
		// the callback registration above runs.
		if (AnBSDK.getFirebase() != null)
			AnBSDK.getFirebase().sendUpstreamMessage(message, group);
    }
    
}
