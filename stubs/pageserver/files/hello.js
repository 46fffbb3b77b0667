var hello = "hello from the page server";
